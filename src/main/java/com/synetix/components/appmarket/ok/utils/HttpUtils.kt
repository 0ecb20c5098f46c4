package com.synetix.components.appmarket.ok.utils

import android.os.Build
import com.synetix.components.appmarket.ok.AppMarketClient
import com.synetix.components.appmarket.ok.api.ApiUrls
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Cookie
import okhttp3.HttpUrl
import java.lang.reflect.Type

/**
 * Http client helper
 */
internal object HttpUtils {

    private val gson: Gson by lazy { GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() }

    /**
     * Comma-joined ABI list, e.g. "arm64-v8a,armeabi-v7a"; rebuilt on every read.
     */
    val supportedAbis: String
        get() {
            val abiBuilder = StringBuilder()
            // SUPPORTED_ABIS exists only from Lollipop on; older devices report CPU_ABI and
            // CPU_ABI2 instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val supportedAbis = Build.SUPPORTED_ABIS
                if (supportedAbis != null) {
                    for (i in supportedAbis.indices) {
                        abiBuilder.append(supportedAbis[i])
                        // No comma after the last entry.
                        if (i != supportedAbis.size - 1) {
                            abiBuilder.append(",")
                        }
                    }
                }
            } else {
                abiBuilder.append(Build.CPU_ABI)
                abiBuilder.append(",")
                abiBuilder.append(Build.CPU_ABI2)
            }

            return abiBuilder.toString()
        }

    /**
     * Save webView cookies for request.
     *
     * @param cookieList WebView cookies.
     * @return true is saved successfully else false
     */
    fun saveCookies(cookieList: List<String>): Boolean {
        val cookies = ArrayList<Cookie>()

        var url: HttpUrl? = null
        try {
            // If parsing fails, url stays null and the method returns false without saving
            // anything.
            url = HttpUrl.parse(ApiUrls.baseUrl)
        } catch (e: Exception) {
            // Base url could not be parsed, nothing is saved
        }

        if (url != null) {
            for (cookie in cookieList) {
                val cookieStr = cookie.trim()
                val builder = Cookie.Builder()

                // Split at the first "=": index 0 is the name and index 1 the value, which may
                // hold "=" itself. An entry without "=" adds nothing.
                for ((index, value) in cookieStr.split("=", limit = 2).withIndex()) {
                    if (index == 0) {
                        // Every cookie gets the same fixed expiresAt and is bound to the base url
                        // host.
                        builder.name(value).expiresAt(253402300799999L).domain(
                            if (url.topPrivateDomain() != null) url.topPrivateDomain()!! else url.host())
                    }
                    if (index == 1) {
                        builder.value(value)
                        // A cookie is added only once a value part has been seen.
                        cookies.add(builder.build())
                    }
                }
            }

            if (!cookies.isEmpty()) {
                // With no cookie jar nothing is stored, so the method returns false.
                val cookieJar = AppMarketClient.instance
                    .cookieJar

                if (cookieJar != null) {
                    cookieJar.saveFromResponse(url, cookies)
                    return true
                }
            }
        }
        return false
    }

    /**
     * 解析Json为Bean, returns null when parsing fails.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String, typeOfT: Type): T {
        // Any Gson exception leaves result null, and the unchecked cast then hands null to the caller.
        var result: T? = null
        try {
            result = gson.fromJson(json, typeOfT)
        } catch (e: Exception) {
            // Invalid json, null is returned
        }

        return result as T
    }

}
