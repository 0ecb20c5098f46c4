/*
 * OkHttp interceptor that adds the query parameter cf=1 to requests aimed at the API base URL and
 * passes every other request through unchanged.
 */
package com.synetix.components.appmarket.ok.interceptors

import com.synetix.components.appmarket.ok.api.ApiUrls
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Add common queries for baseurl
 */
internal class BaseUrlInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var url = request.url()
        // This is a plain string prefix test, so any URL that begins with the base URL's text also
        // matches.
        if (url.toString().startsWith(ApiUrls.baseUrl)) {
            val urlBuilder = url.newBuilder()
            urlBuilder.addQueryParameter("cf", "1")
            url = urlBuilder.build()
            request = request.newBuilder().url(url).build()
        }
        return chain.proceed(request)
    }
}
