/*
 * Gson model of an image given as a thumbnail and an original file, each with a URL and a size
 * object holding height and width.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppImage {
    @Expose
    @SerializedName("thumbnail")
    val thumbnail: ImageFile? = null

    @Expose
    @SerializedName("original")
    val original: ImageFile? = null

    class ImageSize {
        @Expose
        @SerializedName("height")
        private val height = 0

        @Expose
        @SerializedName("width")
        private val width = 0
    }

    /**
     * The key "format" holds an ImageSize, not a format name. Only url is public, and it is null
     * when the JSON omits it.
     */
    class ImageFile {
        @Expose
        @SerializedName("format")
        private val format: ImageSize? = null

        @Expose
        @SerializedName("url")
        val url: String? = null
    }
}
