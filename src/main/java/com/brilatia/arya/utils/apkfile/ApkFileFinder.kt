/*
 * Scans external storage recursively and turns each .apk or .xapk file it finds into an
 * ApkAssetBean. Files pass through AssetFileFilter and are then routed by suffix to parseApk or
 * parseXApk. Both parsers set the asset type and copy the file's last-modified time into
 * sortPosition, and files they cannot read are dropped.
 */
package com.brilatia.arya.utils.apkfile

import android.content.Context
import com.brilatia.arya.utils.appinfo.ApkInfoReader
import com.brilatia.arya.utils.bean.ApkAssetBean
import com.brilatia.arya.utils.bean.ApkAssetType
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.io.filter.AssetFileFilter
import java.io.File

object ApkFileFinder {

  /**
   * Locks on the ApkFileFinder object, so concurrent scans run one after another.
   */
  @Synchronized
  fun listLocalAssets(context: Context): ArrayList<ApkAssetBean> {
    val assets = ArrayList<ApkAssetBean>()
    val externalStorageDir = FileUtils.getExternalStorageDir()
    // With no external storage directory the result is an empty list.
    if (externalStorageDir != null) {
      val files = FileUtils.listFilesRecursive(externalStorageDir, AssetFileFilter())
      files.forEach { file ->
        when {
          // Suffix checks ignore case, so "Game.APK" matches, and ".xapk" names never match
          // ".apk".
          file.name.endsWith(ApkAssetType.Apk.suffix, true) -> {
            val apkAsset = parseApk(context, file)
            apkAsset?.let {
              assets.add(it)
            }
          }
          file.name.endsWith(ApkAssetType.XApk.suffix, true) -> {
            val xApk = parseXApk(file)
            xApk?.let {
              assets.add(it)
            }
          }
        }
      }
    }
    return assets
  }

  fun parseApk(context: Context, apkFile: File): ApkAssetBean? {
    val apkInfo = ApkInfoReader.readApkInfo(context, apkFile)
    return if (apkInfo != null) {
      ApkAssetBean().apply {
        this.apkAssetType = ApkAssetType.Apk
        this.apkInfo = apkInfo
        // sortPosition takes the last-modified time, giving callers a value to order by.
        this.sortPosition = apkInfo.lastModified
      }
    } else {
      null
    }
  }

  fun parseXApk(xApkFile: File): ApkAssetBean? {
    val xApkInfo = XApkFileReader.parseXApkInfo(xApkFile)
    return if (xApkInfo != null) {
      ApkAssetBean().apply {
        this.apkAssetType = ApkAssetType.XApk
        this.xApkInfo = xApkInfo
        this.sortPosition = xApkInfo.lastModified
      }
    } else {
      null
    }
  }
}
