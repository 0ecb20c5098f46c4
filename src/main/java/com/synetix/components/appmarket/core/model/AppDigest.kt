/*
 * Gson model of the identity of one app version: version id, package name, version code and a
 * signatures string.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields without running the constructor's null checks, so a missing key can
 * leave a non-null property null.
 */
class AppDigest(
    @Expose
    @SerializedName("versionId")
    val versionId: String,

    @Expose
    @SerializedName("packageName")
    val packageName: String,

    @Expose
    @SerializedName("versionCode")
    val versionCode: Long,

    @Expose
    @SerializedName("signatures")
    val signatures: String
)
