/*
 * Holds an XAPK's package metadata and file lists as mutable properties, and opens any entry by
 * name through the function given at construction.
 */
package com.brilatia.components.xapk.parser

import java.io.InputStream

class XapkParser(
    private val getFileInputStreamFunc: (name: String?) -> InputStream
) {

    class FileEntry {
        var path: String? = null
        var size: Long = 0
    }

    class ExpansionEntry {
        var path: String? = null
        var installPath: String? = null
        var size: Long = 0
    }

    /**
     * Passes name on unchanged, null included, so the supplied function decides what an unknown
     * name does.
     */
    fun openInputStream(name: String?): InputStream {
        return getFileInputStreamFunc.invoke(name)
    }

    var packageName: String? = null

    var label: String? = null

    var versionName: String? = null

    var versionCode: String? = null

    var totalSize: Long = 0

    var icon: String? = null

    var expansions: List<ExpansionEntry>? = null

    var files: List<FileEntry>? = null


}
