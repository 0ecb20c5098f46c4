/*
 * Describes a log record serialized with Gson into nested JSON objects "event" (holding
 * "download_info") and "other_info" (holding "version_info"). Every field carries @SerializedName
 * for its JSON key and @Expose, so it is still written when Gson is built to skip fields lacking
 * that annotation.
 */
package com.brilatia.arya.ui.misc.analytics

import android.os.Build

import com.brilatia.arya.utils.locale.LocaleManager
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LogEventData(
    @SerializedName("event")
    @Expose
    val event: Event,
    @SerializedName("other_info")
    @Expose
    val otherInfo: OtherInfo
) {
    data class Event(
        @SerializedName("download_info")
        @Expose
        val downloadInfoLog: DownloadInfoLog
    )

    data class OtherInfo(
        @SerializedName("version_info")
        @Expose
        val versionInfo: VersionInfo
    ) {
        /**
         * Fields are sent under short keys: hl carries the app language tag and sv the device SDK
         * level, as createDefault fills them.
         */
        data class VersionInfo(
            @SerializedName("cv")
            @Expose
            val cv: Long,
            @SerializedName("hl")
            @Expose
            val hl: String,
            @SerializedName("sv")
            @Expose
            val sv: Long,
            @SerializedName("aid")
            @Expose
            val aid: String,
            @SerializedName("flavor")
            @Expose
            val flavor: String,
        ) {
            companion object {
                /**
                 * Builds the record from the current app language and device SDK_INT on each call,
                 * so a language change shows up in later records; flavor is left empty.
                 */
                fun createDefault(): VersionInfo {
                    return VersionInfo(
                        6,
                        LocaleManager.getAppLanguageTag(),
                        Build.VERSION.SDK_INT.toLong(),
                        "com.brilatia.arya",
                        ""
                    )
                }
            }
        }
    }
}
