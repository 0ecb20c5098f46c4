/*
 * Gson-mapped pair of a package name and a long time value, keyed pack_name and time.
 */
package com.brilatia.arya.model.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PackageTimestamp(
    @Expose
    @SerializedName("pack_name")
    var packName: String,
    @Expose
    @SerializedName("time")
    var time: Long
)
