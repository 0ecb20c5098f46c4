/*
 * Shared, lazily built Gson that maps only @Expose-annotated fields; fromJson turns any thrown
 * parse exception into null.
 */
package com.synetix.components.clientupdate.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Gson parser utils
 */
object GsonUtils {
    private val gson: Gson by lazy {
        GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
    }

    fun <T> fromJson(json: String, classOfT: Class<T>): T? {
        return runCatching {
            gson.fromJson(json, classOfT)
        }.getOrNull()
    }
}
