/*
 * Keeps a last-update timestamp and a map of ignored versions, keyed by versionId and held as one
 * JSON string, in the "update_apps_file" store behind a lazily created singleton. Single changes
 * read ignoredAppsMap, edit the parsed copy and write it back through saveIgnoredAppsMap.
 * saveIgnoredApps instead replaces the whole map from a list.
 */
package com.brilatia.arya.model.prefs

import android.content.Context
import com.brilatia.arya.app.App
import com.brilatia.arya.model.bean.IgnoredVersion
import com.brilatia.arya.utils.json.GsonHelper
import com.google.gson.reflect.TypeToken

class UpdatePrefs private constructor(context: Context) : BasePrefs(context, "update_apps_file") {

    companion object {
        private var sInstance: UpdatePrefs? = null

        /**
         * Created on first access from App.mContext, with null checked again under the class lock.
         */
        val instance: UpdatePrefs get() {
            if (sInstance == null) {
                synchronized(UpdatePrefs::class.java) {
                    if (sInstance == null) {
                        sInstance = UpdatePrefs(App.mContext)
                    }
                }
            }
            return sInstance!!
        }
    }

    var lastUpdateTime: Long
        get() {
        return get("key_last_update_time", 0L)
    }

        set(updateTime) {
        putLong("key_last_update_time", updateTime)
    }

    private class IgnoredAppsMapTypeToken : TypeToken<HashMap<String, IgnoredVersion>>()

    /**
     * Parses on each read, and a missing, empty or unreadable value gives a new empty HashMap.
     */
    val ignoredAppsMap: HashMap<String, IgnoredVersion>
        get() {
            val json = get("key_ignore_app_list_json", "")
            if (json.isNotEmpty()) {
                try {
                    val types = IgnoredAppsMapTypeToken().type
                    val ignoredAppsMap = GsonHelper.instance.fromJsonType<HashMap<String, IgnoredVersion>>(json, types)
                    if (!ignoredAppsMap.isNullOrEmpty()) {
                        return ignoredAppsMap
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return HashMap()
        }

    fun saveIgnoredAppsMap(ignoreAppsMap: HashMap<String, IgnoredVersion>) {
        putString("key_ignore_app_list_json", GsonHelper.instance.toJson(ignoreAppsMap))
    }

    /**
     * Both versionId and packName must be non-empty, but only versionId keys the entry, so two
     * records with the same versionId and different packName leave just the later one.
     */
    fun addIgnoredApp(ignoreApp: IgnoredVersion) {
        val versionId = ignoreApp.versionId
        val packName = ignoreApp.packName
        if (versionId.isNotEmpty() && packName.isNotEmpty()) {
            val advanceIgnoreVersionMap = ignoredAppsMap
            advanceIgnoreVersionMap[versionId] = ignoreApp
            saveIgnoredAppsMap(advanceIgnoreVersionMap)
        }
    }

    /**
     * An empty list is ignored and leaves the stored map unchanged. Otherwise the list replaces
     * the map entirely, skipping items with an empty versionId, and a later item with a repeated
     * versionId overwrites an earlier one.
     */
    fun saveIgnoredApps(ignoreAppList: List<IgnoredVersion>) {
        if (ignoreAppList.isNotEmpty()) {
            val advanceIgnoreAppMap = HashMap<String, IgnoredVersion>()
            for (advanceIgnoreApp in ignoreAppList) {
                if (advanceIgnoreApp.versionId.isNotEmpty()) {
                    advanceIgnoreAppMap[advanceIgnoreApp.versionId] = advanceIgnoreApp
                }
            }
            saveIgnoredAppsMap(advanceIgnoreAppMap)
        }
    }

    fun removeIgnoredApp(ignoreApp: IgnoredVersion) {
        val versionId = ignoreApp.versionId
        val packName = ignoreApp.packName
        // Removal matches on versionId alone; packName only has to be non-empty for the call to
        // act.
        if (versionId.isNotEmpty() && packName.isNotEmpty()) {
            val advanceIgnoreAppMap = ignoredAppsMap
            advanceIgnoreAppMap.remove(versionId)
            saveIgnoredAppsMap(advanceIgnoreAppMap)
        }
    }
}
