/*
 * Fetches a challenge URL in the background with OkHttp and reports the cookies from the
 * response's Set-Cookie headers through TokenManager's local broadcast. Both the failure and the
 * response path send exactly once. A null list stands for failure, so a listener gets one answer
 * per request.
 */
package com.synetix.components.appmarket.spider.client

import android.content.Context
import com.synetix.components.appmarket.ok.api.UserAgentHelper
import com.synetix.components.appmarket.spider.UiOptions
import com.synetix.components.appmarket.spider.token.TokenManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Loads the anti-spider challenge page with the client's user agent and hands the cookies it sets,
 * as "name=value" strings, to the registered TokenManagers. No page is shown, so uiOptions is not
 * used.
 */
object AntiSpiderClient {

    /**
     * Built on first use and shared by all later requests.
     */
    private val client by lazy { UserAgentHelper.createHttpClientBuilder().build() }

    fun request(context: Context, url: String, userAgent: String, uiOptions: UiOptions?) {
        // The application context outlives the asynchronous callback, unlike an activity that may
        // be passed in.
        val appContext = context.applicationContext
        val request = Request.Builder().url(url).header("User-Agent", userAgent).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TokenManager.send(appContext, null)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Cookies are parsed against the URL of the request that produced this
                    // response, so their domain and path rules refer to it.
                    val tokenList = Cookie.parseAll(it.request().url(), it.headers())
                        .mapTo(ArrayList()) { cookie -> "${cookie.name()}=${cookie.value()}" }
                    // An error status, or a response that sets no cookies, is reported as failure,
                    // just as a network error is.
                    TokenManager.send(appContext, if (it.isSuccessful && tokenList.isNotEmpty()) tokenList else null)
                }
            }
        })
    }
}
