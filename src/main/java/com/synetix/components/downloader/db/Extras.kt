/*
 * A read-only string map that forwards every Map call to the wrapped map. It can also be put in a
 * Parcel or turned into JSON text.
 */
package com.synetix.components.downloader.db

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * String pairs kept with a task (its extras and its request headers). Stored as a JSON object
 * and parsed back by the converters; the ultradownloader's Extras is this same class.
 */
@Parcelize
class Extras(private val map: Map<String, String>) : Map<String, String> by map, Parcelable {

    fun toJSONString(): String {
        // Every value is a string, so the JSON object has only string members.
        return JSONObject(map).toString()
    }

    fun getString(key: String, defaultValue: String?): String? {
        // The default applies only when the key is absent, because the map's values cannot be
        // null.
        return map[key] ?: defaultValue
    }
}
