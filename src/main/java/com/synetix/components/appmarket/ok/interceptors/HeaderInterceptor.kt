/*
 * OkHttp interceptor that stamps each outgoing request with client identification headers.
 * Optional values from HeadParams are read on every request and are sent only when non-empty or
 * positive. The Android SDK level and ABI list are always sent, and the ABI list is computed once
 * per interceptor instance.
 */
package com.synetix.components.appmarket.ok.interceptors

import android.os.Build
import com.synetix.components.appmarket.ok.api.HeadParams
import com.synetix.components.appmarket.ok.api.UserAgentHelper
import com.synetix.components.appmarket.ok.utils.HttpUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Client header intercept and extension
 */
internal class HeaderInterceptor(private val headParams: HeadParams) : Interceptor {

    private val abis: String by lazy {
        HttpUtils.supportedAbis
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()

        val applicationId = headParams.applicationId
        val flavor = headParams.flavor
        val versionCode = headParams.versionCode
        val hl = headParams.hl

        // header() replaces any User-Agent already on the request, while the addHeader calls below
        // append and can duplicate a header the request already carries.
        requestBuilder.header("User-Agent", UserAgentHelper.getUserAgent())

        if (applicationId.isNotEmpty()) {
            requestBuilder.addHeader("X-Aid", applicationId)
        }

        if (flavor.isNotEmpty()) {
            requestBuilder.addHeader("X-Flavor", flavor)
        }

        if (versionCode > 0) {
            requestBuilder.addHeader("X-Cv", versionCode.toString())
        }

        // 地区语言
        if (hl.isNotEmpty()) {
            requestBuilder.addHeader("hl", hl)
        }

        // Android 版本
        requestBuilder.addHeader("X-Sv", Build.VERSION.SDK_INT.toString())
        requestBuilder.addHeader("X-Abis", abis)

        return chain.proceed(requestBuilder.build())
    }
}
