/*
 * Gson model for the result part: one UpdateInfo under data, plus a private hasNext flag that
 * defaults to false.
 */
package com.synetix.components.clientupdate.network.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PagedResult {
    @SerializedName("data")
    @Expose
    var data: UpdateInfo? = null
        private set

    @SerializedName("hasNext")
    @Expose
    private var hasNext = false


}
