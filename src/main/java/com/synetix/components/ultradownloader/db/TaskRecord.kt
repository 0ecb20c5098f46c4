/*
 * Describes one downloadable asset, written to and read from JSON through JsonUtils and passed
 * between components as a Parcelable. The torrent link, seed lists and tracker list are private
 * and reached only through getters, most of which return the field unchanged. getTorrentUrl alone
 * turns a null link into an empty string. isCompleted compares expireDate with the device clock on
 * every call, so its answer can change without the record changing.
 */
package com.synetix.components.ultradownloader.db

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synetix.components.ultradownloader.utils.JsonUtils
import kotlinx.parcelize.Parcelize

/**
 * The asset a task downloads: its .torrent file, the web seeds (urls, or urlSeed with
 * threadCount referers), trackers and expiry. Stored as JSON in _asset_json.
 */
@Parcelize
class TaskRecord(
    @Expose
    @SerializedName("name")
    val name: String?,
    @Expose
    @SerializedName("format")
    val format: String,
    @Expose
    @SerializedName("torrentUrl")
    private val torrentUrl: String?,
    @Expose
    @SerializedName("sha1")
    val sha1: String?,
    @Expose
    @SerializedName("size")
    val size: Long,
    @Expose
    @SerializedName("urlSeed")
    private val urlSeed: String?,
    @Expose
    @SerializedName("trackers")
    private val trackers: List<String>?,
    @Expose
    @SerializedName("threadCount")
    private val threadCount: Int,
    @Expose
    @SerializedName("urls")
    private val urls: List<String>?,
    /**
     * Epoch milliseconds after which the asset may no longer be fetched; 0 for none.
     */
    @Expose
    @SerializedName("expireDate")
    val expireDate: Long,
    @Expose
    @SerializedName("key")
    val key: AppKey,
) : Parcelable {

    val url: String?
        get() = torrentUrl

    /**
     * Tells apart two assets saved under the same path.
     */
    val token: String?
        get() = sha1

    fun getTorrentUrl(): String {
        return torrentUrl ?: ""
    }

    /**
     * True once the asset has expired.
     */
    fun isCompleted(): Boolean {
        // Example: expireDate 0 gives false whatever the time; expireDate 1000 with the clock at
        // 2000 gives true; a date still ahead gives false.
        return expireDate > 0 && expireDate < System.currentTimeMillis()
    }

    /**
     * The web seeds, each the file itself.
     */
    fun getUrls(): List<String>? {
        return urls
    }

    fun getHttpSeed(): String? {
        return urlSeed
    }

    fun getRefererCount(): Int {
        return threadCount
    }

    fun getTrackers(): List<String>? {
        return trackers
    }

    fun toJson(): String {
        return JsonUtils.toJson(this)
    }

    companion object {
        /**
         * The counterpart of toJson, both going through JsonUtils with this class's exposed
         * fields.
         */
        fun fromJson(json: String): TaskRecord? {
            return JsonUtils.fromJson(json, TaskRecord::class.java)
        }
    }
}
