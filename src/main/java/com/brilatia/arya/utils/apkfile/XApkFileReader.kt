/*
 * Builds XApkInfo from an XAPK file through the parser factory and opens the file's icon entry as
 * a stream.
 */
package com.brilatia.arya.utils.apkfile

import com.brilatia.arya.app.App
import com.brilatia.arya.utils.bean.XApkInfo
import com.brilatia.components.xapk.parser.XApkParserFactory
import java.io.File
import java.io.InputStream

object XApkFileReader {

  // Opens the icon entry of the XAPK; returns null on any failure
  @Synchronized
  fun openXApkStream(xApkFile: File): InputStream? {
    return try {
      // The two !! turn a failed parse or an absent icon into an exception, which is caught below;
      // the file is parsed again on every call.
      val xApkInfo = parseXApkInfo(xApkFile)!!
      xApkInfo.xApk.run {
        openInputStream(icon!!)
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
      return null
    }
  }

  fun parseXApkInfo(xApkFile: File): XApkInfo? {
    var xApkInfo: XApkInfo? = null
    val xApkParser = XApkParserFactory.parse(App.mContext, xApkFile)
    if (xApkParser != null) {
      xApkInfo = XApkInfo(xApkParser, xApkFile.lastModified(), xApkFile.absolutePath)
    }
    return xApkInfo
  }
}
