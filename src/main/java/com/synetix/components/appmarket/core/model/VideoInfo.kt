/*
 * Gson model of an app's intro video: an id, a play URL and a cover image that reuses AppImage.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoInfo {
    @Expose
    @SerializedName("id")
    val id: String? = null

    @Expose
    @SerializedName("playUrl")
    val playUrl: String? = null

    @Expose
    @SerializedName("imageInfo")
    val imageInfo: AppImage? = null
}
