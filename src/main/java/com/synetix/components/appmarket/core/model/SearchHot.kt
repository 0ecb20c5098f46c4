/*
 * Gson model of one hot-search entry: a keyword string and a private hot flag.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SearchHot {
    @Expose
    @SerializedName("hot")
    private val hot = false

    @Expose
    @SerializedName("keywords")
    val keywords: String? = null
}
