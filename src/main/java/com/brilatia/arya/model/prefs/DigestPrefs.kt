/*
 * Keeps a map of AppDigest records keyed by versionId as one JSON string in the
 * "torrent_asset_file" store, reached through a lazily created singleton. Every change reads the
 * whole map through digestMap, edits that copy and writes all of it back through saveDigestMap,
 * while clearDigests deletes the key outright.
 */
package com.brilatia.arya.model.prefs

import android.content.Context
import com.synetix.components.appmarket.core.model.AppDigest
import com.brilatia.arya.app.App
import com.brilatia.arya.utils.json.GsonHelper
import com.google.gson.reflect.TypeToken

class DigestPrefs private constructor(context: Context) : BasePrefs(context,"torrent_asset_file") {

    companion object {
        private var instance: DigestPrefs? = null

        /**
         * Builds the instance on the first call from App.mContext, checking null again inside the
         * class lock so two threads that both pass the first check do not each construct one.
         */
        fun getInstance(): DigestPrefs {
            if (instance == null) {
                synchronized(DigestPrefs::class.java) {
                    if (instance == null) {
                        instance = DigestPrefs(App.mContext)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * The subclass captures the generic HashMap<String, AppDigest> type so Gson can rebuild the
     * map with AppDigest values.
     */
    private class DigestMapTypeToken : TypeToken<HashMap<String, AppDigest>>()

    val digestMap: HashMap<String, AppDigest>
        get() {
            val json = get("key_app_digest_list", "")
            if (json.isNotEmpty()) {
                try {
                    val types = DigestMapTypeToken().type
                    val appDigestMap = GsonHelper.instance.fromJsonType<HashMap<String, AppDigest>>(json, types)
                    // A stored empty map and a parse failure both fall through to a new empty
                    // HashMap, so callers never receive null.
                    if (!appDigestMap.isNullOrEmpty()) {
                        return appDigestMap
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return HashMap()
        }

    fun saveDigestMap(appDigestMap: HashMap<String, AppDigest>) {
        putString("key_app_digest_list", GsonHelper.instance.toJson(appDigestMap))
    }

    fun hasDigest(versionId: String): Boolean {
        return if (versionId.isNotEmpty()) {
            digestMap.containsKey(versionId)
        } else {
            false
        }
    }

    fun putDigest(appDigest: AppDigest) {
        val versionId = appDigest.versionId
        if (versionId.isNotEmpty()) {
            val appDigestMap = digestMap
            appDigestMap[versionId] = appDigest
            saveDigestMap(appDigestMap)
        }
    }

    fun removeDigest(versionId: String) {
        if (versionId.isNotEmpty()) {
            val appDigestMap = digestMap
            appDigestMap.remove(versionId)
            saveDigestMap(appDigestMap)
        }
    }

    fun clearDigests() {
        remove("key_app_digest_list")
    }
}
