/*
 * Gson model of one downloadable package: its format, SHA-1, name, size, an expiry value and where
 * it can be fetched (direct urls, a torrent URL with trackers, a url seed). The class has no
 * constructor parameters, so any key the JSON omits keeps its initializer: null, 0 or false.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApkAsset {
    @Expose
    @SerializedName("format")
    val format: String? = null

    @Expose
    @SerializedName("sha1")
    val sha1: String? = null

    @Expose
    @SerializedName("torrentUrl")
    val torrentUrl: String? = null

    @Expose
    @SerializedName("trackers")
    val trackers: List<String>? = null

    @Expose
    @SerializedName("urls")
    val urls: List<String>? = null

    @Expose
    @SerializedName("urlSeed")
    val urlSeed: String? = null

    @Expose
    @SerializedName("threadCount")
    val threadCount = 0

    @Expose
    @SerializedName("isContainApks")
    private val isContainApks = false

    @Expose
    @SerializedName("isOBB")
    private val isOBB = false

    /**
     * The property is named expireDate but reads the JSON key expireData. The annotation string,
     * not the property name, decides which key is read.
     */
    @Expose
    @SerializedName("expireData")
    val expireDate: Long = 0

    @Expose
    @SerializedName("name")
    val name: String? = null

    @Expose
    @SerializedName("size")
    val size: Long = 0
}
