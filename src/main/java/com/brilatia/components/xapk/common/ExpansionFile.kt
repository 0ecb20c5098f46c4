/*
 * Describes one expansion file listed in an XAPK manifest: the JSON keys install_path,
 * install_location and file map onto nullable string fields.
 */
package com.brilatia.components.xapk.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExpansionFile {

    @SerializedName("install_path")
    @Expose
    val installPath: String? = null

    @SerializedName("install_location")
    @Expose
    val installLocation: String? = null

    @SerializedName("file")
    @Expose
    val file: String? = null

    companion object
}
