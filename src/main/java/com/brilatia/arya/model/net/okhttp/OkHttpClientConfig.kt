/*
 * Supplies OkHttp builders preset with 10-second connect, read and write timeouts, retry on
 * connection failure and the gzip interceptor. Both functions return a new, identically configured
 * builder on every call, so callers can add settings without affecting each other.
 */
package com.brilatia.arya.model.net.okhttp

import com.brilatia.arya.model.net.gzip.GzipInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object OkHttpClientConfig {
    fun createBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(GzipInterceptor())
    }

    fun createBuilderAlt(): OkHttpClient.Builder {
        return OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(GzipInterceptor())
    }
}
