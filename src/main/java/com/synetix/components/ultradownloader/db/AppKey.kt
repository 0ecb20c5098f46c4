package com.synetix.components.ultradownloader.db

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The app version a download belongs to, stored inside its TaskRecord.
 */
@Parcelize
class AppKey(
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
    val signatures: String,
) : Parcelable
