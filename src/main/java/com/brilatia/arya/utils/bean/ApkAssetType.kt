/*
 * Asset kinds, each with the file suffix it is matched by.
 */
package com.brilatia.arya.utils.bean

enum class ApkAssetType(val suffix: String) {
  Apk(".apk"),
  XApk(".xapk")
}
