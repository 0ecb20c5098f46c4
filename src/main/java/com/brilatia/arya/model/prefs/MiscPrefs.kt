/*
 * Singleton over the misc_file preferences that keeps a map from package name to PackageTimestamp,
 * stored as a single JSON string. Every single-entry read or write goes through getReqUpdateMap,
 * so setReqUpdateBean parses the whole map, changes one entry and serialises the whole map back.
 */
package com.brilatia.arya.model.prefs

import android.content.Context
import com.brilatia.arya.app.App
import com.brilatia.arya.model.bean.PackageTimestamp
import com.brilatia.arya.utils.json.GsonHelper
import com.google.gson.reflect.TypeToken

class MiscPrefs private constructor(
        context: Context
) : BasePrefs(context, "misc_file") {
    companion object {
        private var instance: MiscPrefs? = null
        fun getInstance() = kotlin.run {
            if (instance == null) {
                synchronized(MiscPrefs::class.java) {
                    if (instance == null) {
                        instance = MiscPrefs(App.mContext)
                    }
                }
            }
            instance!!
        }

        private const val KEY_REQ_UPDATE_MAP_JSON = "key_req_update_map_json"
    }

    /**
     * Subclassing TypeToken keeps the generic HashMap type at runtime, so Gson can build the right
     * map and value types.
     */
    private class ReqUpdateMapType : TypeToken<HashMap<String, PackageTimestamp>>() {}

    fun getReqUpdateMap(): HashMap<String, PackageTimestamp> {
        val mapJson = this[KEY_REQ_UPDATE_MAP_JSON, ""]
        // A missing key, JSON that parses to null or to an empty map, and JSON that throws all
        // yield a new empty map, so callers can always mutate the result.
        if (mapJson.isNotEmpty()) {
            return try {
                val type = ReqUpdateMapType().type
                val reqUpdateMap = GsonHelper.fromJsonType<HashMap<String, PackageTimestamp>>(mapJson, type)
                if (reqUpdateMap != null && reqUpdateMap.isNotEmpty()) {
                    reqUpdateMap
                } else {
                    HashMap()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                HashMap()
            }
        }
        return HashMap()
    }

    fun setReqUpdateMap(reqUpdateMap: HashMap<String, PackageTimestamp>) {
        val json = GsonHelper.toJson(reqUpdateMap)
        putString(KEY_REQ_UPDATE_MAP_JSON, json)
    }

    fun getReqUpdateBean(packName: String): PackageTimestamp? {
        // An empty package name returns null without reading preferences.
        if (packName.isNotEmpty()) {
            val reqUpdateMap = getReqUpdateMap()
            return reqUpdateMap[packName]
        }
        return null
    }

    fun setReqUpdateBean(reqUpdateBean: PackageTimestamp) {
        val reqUpdateMap = getReqUpdateMap()
        // Keyed by the bean's packName, so this replaces any earlier entry for the same package.
        reqUpdateMap[reqUpdateBean.packName] = reqUpdateBean
        setReqUpdateMap(reqUpdateMap)
    }
}
