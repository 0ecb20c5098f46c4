/*
 * Lazily creates one shared ApiClientHolder and, on first access, one OkHttpClient from
 * OkHttpClientConfig.createBuilderAlt(); LogUploader gets the client through getInstance().
 */
package com.brilatia.arya.ui.misc.analytics.api

import com.brilatia.arya.model.net.okhttp.OkHttpClientConfig
import okhttp3.OkHttpClient

class ApiClientHolder {

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClientConfig.createBuilderAlt().build()
    }

    companion object {

        private var instance: ApiClientHolder? = null

        /**
         * Checks instance outside and again inside the lock, so only the first caller constructs
         * it.
         */
        fun getInstance(): ApiClientHolder {
            if (instance == null) {
                synchronized(ApiClientHolder::class.java) {
                    if (instance == null) {
                        instance = ApiClientHolder()
                    }
                }
            }
            return instance!!
        }
    }
}
