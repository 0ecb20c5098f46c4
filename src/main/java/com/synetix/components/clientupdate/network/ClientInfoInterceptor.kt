/*
 * An OkHttp interceptor that copies each outgoing request, adds identifying headers from a
 * ClientInfo, and passes the copy down the chain.
 */
package com.synetix.components.clientupdate.network

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Tells the update server which client asks: user agent, package, version code, and the channel
 * and device id when they are set.
 */
internal class ClientInfoInterceptor(private val clientInfo: ClientInfo) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any earlier value of the same name instead of adding a second one.
        val requestBuilder = chain.request().newBuilder()

        // An empty user agent leaves whatever the request already carries.
        if (clientInfo.getUserAgent().isNotEmpty()) {
            requestBuilder.header("User-Agent", clientInfo.getUserAgent())
        }
        requestBuilder.header("X-Aid", clientInfo.getPackageName())
        requestBuilder.header("X-Cv", clientInfo.getVersionCode().toString())
        // Null and empty values are skipped, so no empty header is sent.
        clientInfo.getChannel()?.takeIf { it.isNotEmpty() }?.let {
            requestBuilder.header("X-Channel", it)
        }
        clientInfo.getDeviceId()?.takeIf { it.isNotEmpty() }?.let {
            requestBuilder.header("X-Device-Id", it)
        }

        return chain.proceed(requestBuilder.build())
    }
}
