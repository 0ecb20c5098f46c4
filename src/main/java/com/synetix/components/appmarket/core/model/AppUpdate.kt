/*
 * Gson model of one available update: the new package asset, version name, update text and time,
 * plus the app's identity, label, icon and developer. It has the same keys as OfficialAppUpdate
 * except isOfficial.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppUpdate {
    @Expose
    @SerializedName("apkAsset")
    val apkAsset: ApkAsset? = null

    @Expose
    @SerializedName("developer")
    val developer: Developer? = null

    @Expose
    @SerializedName("updateText")
    val updateText: String? = null

    /**
     * The value is read as given, and 0 means either the key was absent or the JSON sent 0.
     */
    @Expose
    @SerializedName("updateTime")
    val updateTime: Long = 0

    @Expose
    @SerializedName("appDigest")
    val appDigest: AppDigest? = null

    @Expose
    @SerializedName("icon")
    val icon: AppImage? = null

    @Expose
    @SerializedName("label")
    val label: String? = null

    @Expose
    @SerializedName("versionName")
    val versionName: String? = null
}
