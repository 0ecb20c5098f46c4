/*
 * Reads an APK file that is not installed and returns its label, package name, version, size,
 * timestamps and path. It returns null when the package manager cannot parse the archive or finds
 * no application info. It also flags whether the archive has no split source directories.
 */
package com.brilatia.arya.utils.appinfo

import android.content.Context
import android.content.pm.PackageManager
import com.brilatia.arya.utils.bean.ApkInfo
import java.io.File

object ApkInfoReader {
    fun readApkInfo(mContext: Context, apkFile: File): ApkInfo? {
        mContext.packageManager.getPackageArchiveInfo(apkFile.path, PackageManager.GET_META_DATA)?.let { packageArchiveInfo ->
            packageArchiveInfo.applicationInfo?.let {
                // Points both source paths at the archive so that loadLabel can resolve the label
                // from this file's resources.
                it.sourceDir = apkFile.absolutePath
                it.publicSourceDir = apkFile.absolutePath
                val apkInfo = ApkInfo()
                apkInfo.label = it.loadLabel(mContext.packageManager).toString()
                apkInfo.packageName = it.packageName ?: ""
                apkInfo.appSize = apkFile.length()
                apkInfo.versionCode = packageArchiveInfo.versionCode.toLong()
                apkInfo.versionName = packageArchiveInfo.versionName ?: ""
                apkInfo.lastModified = apkFile.lastModified()
                apkInfo.path = apkFile.absolutePath
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // True when split directories are absent or empty, for example a plain single
                    // APK. On pre-Lollipop devices it is always true.
                    apkInfo.isUploadApk = if (it.splitSourceDirs == null || it.splitSourceDirs.size == 0) {
                        true
                    } else {
                        false
                    }
                } else {
                    apkInfo.isUploadApk = true
                }
                return apkInfo
            }
        }
        // Reached when getPackageArchiveInfo or its applicationInfo is null.
        return null
    }
}
