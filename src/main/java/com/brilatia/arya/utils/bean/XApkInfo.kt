/*
 * Holds an XapkParser together with a path and a last-modified time.
 */
package com.brilatia.arya.utils.bean

import com.brilatia.components.xapk.parser.XapkParser

data class XApkInfo(
    val xApk: XapkParser,
    val lastModified: Long,
    val path: String
)
