/*
 * Gson model of where an app comes from: a source name and its URL, each null when absent.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppSource {
    @Expose
    @SerializedName("url")
    val url: String? = null

    @Expose
    @SerializedName("name")
    val name: String? = null
}
