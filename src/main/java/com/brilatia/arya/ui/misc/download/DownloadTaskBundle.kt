package com.brilatia.arya.ui.misc.download

import android.text.TextUtils
import com.synetix.components.appmarket.core.model.ApkAsset
import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.core.model.AppUpdate
import com.synetix.components.appmarket.core.model.Developer
import com.synetix.components.appmarket.core.model.OfficialAppUpdate
import com.synetix.components.ultradownloader.db.AppKey
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.TaskRecord
import com.brilatia.arya.app.getDownloadParams
import com.brilatia.arya.utils.json.GsonHelper
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

class DownloadTaskBundle(
    @Expose
    @SerializedName("AppDigest")
    val appDigest: AppDigest,
    @Expose
    @SerializedName("ApkAsset")
    val apkAsset: ApkAsset,
    @Expose
    @SerializedName("AppTaskInfo")
    val appTaskInfo: DownloadTaskInfo,
    @Expose
    @SerializedName("Developer")
    val developer: Developer?,
) {

    /**
     * The AppKey is built from the version id, package name, version code and signatures, so that
     * the TaskRecord is tied to that exact app version.
     */
    fun toDownloadTask(): TaskRecord {
        val key = AppKey(
            appDigest.versionId,
            appDigest.packageName,
            appDigest.versionCode,
            appDigest.signatures,
        )

        return TaskRecord(
            apkAsset.name,
            (apkAsset.format ?: "").lowercase(Locale.getDefault()),
            apkAsset.torrentUrl,
            apkAsset.sha1,
            apkAsset.size,
            apkAsset.urlSeed,
            apkAsset.trackers,
            apkAsset.threadCount,
            apkAsset.urls,
            apkAsset.expireDate,
            key,
        )
    }

    fun toJson(): String = GsonHelper.toJson(this)

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a null torrentUrl also fails the
     * check. A version code of 0 counts as missing. TorrentAssetJob throws when this returns
     * false.
     */
    fun isAvailable(): Boolean = appDigest.packageName.isNotEmpty()
            && appDigest.versionCode != 0L
            && appDigest.versionId.isNotEmpty()
            && !TextUtils.isEmpty(apkAsset.torrentUrl)

    companion object {
        // Returns null when the task carries no stored download params; otherwise it copies their
        // four fields into a new bundle.
        fun fromDownloadTask(downloadTask: DownloadTask): DownloadTaskBundle? = downloadTask.getDownloadParams()?.let { bundle ->
            DownloadTaskBundle(bundle.appDigest, bundle.apkAsset, bundle.appTaskInfo, bundle.developer)
        }

        // Uses a non-local return from inside the nested lets, so it falls through to null when
        // either the digest or the asset is null.
        fun fromAppUpdate(appUpdate: AppUpdate): DownloadTaskBundle? {
            appUpdate.appDigest?.let { appDigest ->
                appUpdate.apkAsset?.let { apkAsset ->
                    return DownloadTaskBundle(appDigest, apkAsset, DownloadTaskInfo.fromAppUpdate(appUpdate), appUpdate.developer)
                }
            }
            return null
        }

        fun fromAppVersion(appVersion: OfficialAppUpdate): DownloadTaskBundle? {
            appVersion.appDigest?.let { appDigest ->
                appVersion.apkAsset?.let { apkAsset ->
                    return DownloadTaskBundle(
                        appDigest,
                        apkAsset,
                        DownloadTaskInfo(appVersion.label ?: "", appVersion.icon),
                        appVersion.developer,
                    )
                }
            }
            return null
        }

        fun fromAppDetail(appDetail: AppDetail): DownloadTaskBundle? {
            appDetail.appDigest?.let { appDigest ->
                appDetail.apkAsset?.let { apkAsset ->
                    return DownloadTaskBundle(appDigest, apkAsset, DownloadTaskInfo.fromAppDetail(appDetail), appDetail.developer)
                }
            }
            return null
        }
    }
}
