/*
 * Wraps Gson so callers get null or an empty string instead of an exception.
 */
package com.synetix.components.ultradownloader.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object JsonUtils {

    private val gson: Gson by lazy {
        // Only fields marked with Gson's Expose annotation are read or written; unmarked fields
        // are skipped.
        GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    }

    fun <T> fromJson(json: String, classOfT: Class<T>): T? {
        return try {
            gson.fromJson(json, classOfT)
        } catch (e: Exception) {
            null
        }

    }

    fun toJson(src: Any): String {
        return try {
            gson.toJson(src)
        } catch (e: Exception) {
            ""
        }

    }
}
