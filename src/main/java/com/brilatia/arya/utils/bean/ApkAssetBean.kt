/*
 * Holds either APK or XAPK details, with its type and sort key.
 */
package com.brilatia.arya.utils.bean

data class ApkAssetBean(
  var apkInfo: ApkInfo? = null,
  var xApkInfo: XApkInfo? = null,
  var sortPosition: Long = 0,
  var apkAssetType: ApkAssetType = ApkAssetType.Apk
)
