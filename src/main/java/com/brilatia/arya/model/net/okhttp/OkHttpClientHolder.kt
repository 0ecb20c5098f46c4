/*
 * Process-wide holder for one shared OkHttp builder, which is created from OkHttpClientConfig on
 * first access; get() uses double-checked locking so the holder is built only once.
 */
package com.brilatia.arya.model.net.okhttp

import okhttp3.OkHttpClient

class OkHttpClientHolder private constructor() {
    val builder: OkHttpClient.Builder by lazy {
        OkHttpClientConfig.createBuilder()
    }

    companion object {
        private var instance: OkHttpClientHolder? = null
        fun get(): OkHttpClientHolder {
            if (instance == null) {
                synchronized(OkHttpClientHolder::class.java) {
                    if (instance == null) {
                        instance = OkHttpClientHolder()
                    }
                }
            }
            return instance!!
        }

        fun restart() {
            // Dropping the instance makes the next get() create a fresh holder and, with it, a
            // fresh builder.
            instance = null
        }
    }
}
