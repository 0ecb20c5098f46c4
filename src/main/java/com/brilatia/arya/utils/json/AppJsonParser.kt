/*
 * Turns JSON strings into AppDigest, DownloadTaskBundle and Developer objects through GsonHelper.
 * Each returns null instead of throwing on malformed input, and only fields marked @Expose are
 * filled.
 */
package com.brilatia.arya.utils.json

import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.core.model.Developer
import com.brilatia.arya.ui.misc.download.DownloadTaskBundle

object AppJsonParser {

    fun parseAppBean(jsonStr: String): AppDigest? {
        return GsonHelper.fromJson(jsonStr, AppDigest::class.java)
    }

    fun parseDownloadTask(jsonStr: String): DownloadTaskBundle? {
        return GsonHelper.fromJson(jsonStr, DownloadTaskBundle::class.java)
    }

    fun parseAppDetail(jsonStr: String): Developer? {
        return GsonHelper.fromJson(jsonStr, Developer::class.java)
    }
}
