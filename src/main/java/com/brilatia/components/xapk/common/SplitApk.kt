/*
 * Maps one split_apks manifest entry; id is private, so outside code can only read file.
 */
package com.brilatia.components.xapk.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SplitApk {

    @SerializedName("id")
    @Expose
    private var id: String? = null

    @SerializedName("file")
    @Expose
    val file: String? = null

}
