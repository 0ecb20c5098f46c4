/*
 * Models the top-level JSON manifest of an XAPK package: package identity, version strings, total
 * size, icon, localized names, expansion files and split APKs. fromReader hands the whole stream
 * to GsonUtils in one call, and the nested ExpansionFile and SplitApk lists are built from that
 * same document.
 */
package com.brilatia.components.xapk.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Reader

class XapkManifest {

    @SerializedName("xapk_version")
    @Expose
    val xapkVersion = 0

    @SerializedName("package_name")
    @Expose
    val packageName: String? = null

    @SerializedName("name")
    @Expose
    val label: String? = null

    @SerializedName("version_name")
    @Expose
    val versionName: String? = null

    @SerializedName("version_code")
    @Expose
    val versionCode: String? = null

    /**
     * These SDK fields, like splitConfigs and permissions below, are filled when parsed, but being
     * private they have no getter outside this class.
     */
    @SerializedName("min_sdk_version")
    @Expose
    private val minSdkVersion: String? = null

    @SerializedName("target_sdk_version")
    @Expose
    private val targetSdkVersion: String? = null

    @SerializedName("max_sdk_version")
    @Expose
    private val maxSdkVersion: String? = null

    /**
     * Stays 0 when total_size is absent, since the initializer sets it.
     */
    @SerializedName("total_size")
    @Expose
    val totalSize: Long = 0

    @SerializedName("icon")
    @Expose
    val icon: String? = null

    @SerializedName("locales_name")
    @Expose
    val localesName: Map<String, String>? = null

    @SerializedName("split_configs")
    @Expose
    private val splitConfigs: List<String>? = null

    @SerializedName("expansions")
    @Expose
    val expansions: List<ExpansionFile>? = null

    @SerializedName("split_apks")
    @Expose
    val splitApks: List<SplitApk>? = null

    @SerializedName("permissions")
    @Expose
    private val permissions: List<String>? = null

    companion object {
        /**
         * All parsing is done by GsonUtils; null when the manifest can't be read or parsed.
         */
        fun fromReader(reader: Reader): XapkManifest? {
            return GsonUtils.fromJson(reader, XapkManifest::class.java)
        }
    }

}
