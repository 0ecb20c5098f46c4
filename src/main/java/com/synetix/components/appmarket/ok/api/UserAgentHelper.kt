/*
 * Supplies the default OkHttp builder and the user agent string. AppMarketClient calls
 * initUserAgent, which builds the agent from a WebView's default agent plus the flag and version
 * code from HeadParams. Until that succeeds, getUserAgent returns a fixed built-in string.
 */
package com.synetix.components.appmarket.ok.api

import android.content.Context
import android.webkit.WebView
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object UserAgentHelper {

    private var userAgent = ""

    /**
     * Gives 10-second connect, read and write timeouts and retries on connection failure, for
     * callers that pass no builder of their own.
     */
    fun createHttpClientBuilder() =
        OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)

    fun getUserAgent(): String {
        val defaultUserAgent =
            "Mozilla/5.0 (Linux; Android 10; Pixel Build/QP1A.191005.007.A3; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/81.0.4044.138 Mobile Safari/537.36"
        return if (userAgent.isNotEmpty()) userAgent else defaultUserAgent
    }

    fun initUserAgent(context: Context, config: ApiParameters) {
        var webView: WebView? = null
        try {
            // Once an agent is stored, later calls do nothing, so a new config does not change it.
            if (userAgent.isEmpty()) {
                webView = WebView(context)
                val userAgentString = StringBuilder()
                val defaultUserAgentString = webView.settings.userAgentString
                if (!defaultUserAgentString.isNullOrEmpty()) userAgentString.append(
                    defaultUserAgentString
                )
                // With flag "X" and versionCode 12, the result is the WebView agent followed by "
                // X/12".
                config.headParams?.let {
                    userAgentString.append(" " + it.userAgentFlag)
                }
                config.headParams?.let {
                    userAgentString.append("/" + it.versionCode)
                }
                userAgent = userAgentString.toString()
            }
        } catch (e: Exception) {
            // Any exception is printed and leaves userAgent empty, so getUserAgent keeps returning
            // the default.
            e.printStackTrace()
        } finally {
            // A WebView created above is destroyed whether or not the build succeeded.
            webView?.destroy()
        }
    }
}
