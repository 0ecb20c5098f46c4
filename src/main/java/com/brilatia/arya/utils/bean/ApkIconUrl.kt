/*
 * A file path and a flag, which both count in equals and hashCode.
 */
package com.brilatia.arya.utils.bean

data class ApkIconUrl(
  val filePath: String,
  private val iconFlag: Long
)
