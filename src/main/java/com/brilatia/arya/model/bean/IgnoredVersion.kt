/*
 * Records one app version the user chose to skip. Its four fields map to snake_case JSON keys
 * through SerializedName and are marked with Expose.
 */
package com.brilatia.arya.model.bean

import com.synetix.components.appmarket.core.model.AppDigest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * 忽略版本实体类
 * 用于存储用户忽略的app版本信息
 */
class IgnoredVersion(
    @Expose
    @SerializedName("pack_name")
    var packName: String,
    @Expose
    @SerializedName("version_id")
    var versionId: String,
    @Expose
    @SerializedName("version_code")
    var versionCode: Long,
    @Expose
    @SerializedName("ignore_time")
    var ignoreTime: Long
) {
    companion object Creator {
        /**
         * Copies package name, version id and version code from the digest. It sets ignoreTime to
         * the current time in epoch milliseconds.
         */
        fun fromAppDigest(appDigest: AppDigest): IgnoredVersion {
            return IgnoredVersion(
                packName = appDigest.packageName,
                versionId = appDigest.versionId,
                versionCode = appDigest.versionCode,
                ignoreTime = Date().time
            )
        }
    }
}
