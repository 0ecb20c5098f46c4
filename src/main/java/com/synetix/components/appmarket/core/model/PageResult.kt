/*
 * Gson model of one page of results: the items in data and whether a further page exists.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PageResult<T>(
    @Expose
    @SerializedName("data")
    val data: List<T>?,

    @Expose
    @SerializedName("hasNext")
    val hasNext: Boolean
)
