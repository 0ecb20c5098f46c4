/*
 * Extension helpers over the market SDK's models. The image URL getters return an empty string
 * when any link in the chain is null. The JSON helpers delegate to GsonHelper. A
 * DownloadTaskBundle round-trips through a download task's Extras as JSON.
 */
package com.brilatia.arya.app

import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.core.model.AppImage
import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.appmarket.core.model.Developer
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.Extras
import com.brilatia.arya.ui.misc.download.DownloadTaskBundle
import com.brilatia.arya.utils.progress.DateUtils
import com.brilatia.arya.utils.json.AppJsonParser
import com.brilatia.arya.utils.json.GsonHelper

/**
 * SDK模型扩展方法
 * 提供便捷的数据访问
 */

// 获取应用原始图标URL
fun AppSummary.getAppOriginalIconUrl(): String {
    // A null icon, null original or null url all yield "", so callers check for emptiness rather
    // than null.
    return icon?.getOriginalIconUrl() ?: ""
}

// 获取原始icon URL
fun AppImage.getOriginalIconUrl(): String {
    return this.original?.url ?: ""
}

// 获取缩略图 URL（AppImage 扩展方法）
fun AppImage.getThumbnailIconUrl(): String {
    return this.thumbnail?.url ?: ""
}

// 将 Developer 转换为 JSON 字符串
fun infoToJson(developer: Developer): String {
    return GsonHelper.toJson(developer)
}

// 将 AppDigest 转换为 JSON 字符串
fun appDigestToJson(appDigest: AppDigest): String {
    return GsonHelper.toJson(appDigest)
}

// 将 DownloadTaskBundle 转换为Extras
fun DownloadTaskBundle.getTorrentExtras(): Extras {
    // The bundle is stored as JSON under the one key that getDownloadParams reads back, so the two
    // key strings must stay identical.
    return Extras(mapOf("key_apk_params" to toJson()))
}

// 从 DownloadTask 的 extras 中获取 DownloadTaskBundle
fun DownloadTask.getDownloadParams(): DownloadTaskBundle? {
    val extras = this.extras
    // Missing extras give null. Extras without the key give "", which is still passed to
    // parseDownloadTask, so that parser's handling of empty input decides the result.
    return extras?.getString("key_apk_params", "")?.let {
        AppJsonParser.parseDownloadTask(it)
    }
}

// 获取app的更新时间 yyyy-MM-dd，解析失败返回空字符串
fun AppDetail.getShortUpdateTime(): String {
    // Any exception from parsing or formatting updateTime is caught and returned as "".
    return try {
        val date = DateUtils.toDate(updateTime)
        DateUtils.formatDate(date, "yyyy-MM-dd")
    } catch (e: Exception) {
        ""
    }
}
