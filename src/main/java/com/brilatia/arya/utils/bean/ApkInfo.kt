/*
 * Package details read from an APK file, all of them mutable and given defaults.
 */
package com.brilatia.arya.utils.bean

data class ApkInfo(
  var label: String = "",
  var packageName: String = "",
  var versionCode: Long = 0,
  var versionName: String = "",
  var appSize: Long = 0,
  var lastModified: Long = 0,
  var path: String = "",
  var isUploadApk: Boolean = true
)
