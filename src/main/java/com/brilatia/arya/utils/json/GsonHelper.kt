/*
 * Wraps one lazily built Gson that reads and writes only fields carrying @Expose and skips all
 * others in both directions. Each call catches any exception. Parsing then gives null and
 * serialising gives an empty string.
 */
package com.brilatia.arya.utils.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

object GsonHelper {
    val instance get() = this
    private val gson: Gson by lazy {
        GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    }

    fun <T : Any> fromJson(json: String, classOfT: Class<T>): T? {
        return try {
            gson.fromJson(json, classOfT)
        } catch (e: Exception) {
            null
        }
    }

    fun <T : Any> fromJsonType(json: String, type: Type): T? {
        return try {
            gson.fromJson<T>(json, type)
        } catch (e: Exception) {
            null
        }
    }

    fun toJson(any: Any): String {
        return try {
            gson.toJson(any)
        } catch (e: Exception) {
            ""
        }
    }
}
