/*
 * Wraps one XAPK file path so that instances compare and hash by that string alone, which lets
 * sets collapse duplicate paths.
 */
package com.brilatia.arya.utils.bean

class XApkPath(
        val xApkFilePath: String
) {

    override fun equals(other: Any?): Boolean {
        return if (this === other)
            true
        else
            other is XApkPath &&
                    xApkFilePath == other.xApkFilePath

    }

    /**
     * Uses the same single field as equals, so equal paths always hash alike.
     */
    override fun hashCode(): Int {
        return xApkFilePath.hashCode()
    }

    override fun toString(): String {
        return "XApkIconUrl(xApkFilePath=$xApkFilePath)"
    }

}
