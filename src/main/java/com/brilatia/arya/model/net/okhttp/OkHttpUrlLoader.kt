/*
 * Glide model loader that fetches each GlideUrl through a given OkHttp client and streams the body
 * with OkHttpStreamFetcher. Glide calls Factory.build to obtain loaders. A factory built without a
 * client falls back to a single default client, created lazily and shared by all such factories.
 */
package com.brilatia.arya.model.net.okhttp

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import okhttp3.OkHttpClient

class OkHttpUrlLoader(private val client: OkHttpClient)
    : ModelLoader<GlideUrl, InputStream> {

    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        // The GlideUrl itself serves as the source key for this load.
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(client, model))
    }

    /**
     * Accepts every GlideUrl, so this loader takes all URL loads it is registered for.
     */
    override fun handles(url: GlideUrl): Boolean =
            true

    companion object {
        private var internalClient: OkHttpClient? = null

        // lazily creates the client shared by factories built without one
        private fun obtainInternalClient(): OkHttpClient {
            if (internalClient == null) {
                synchronized(Factory::class.java) {
                    if (internalClient == null) {
                        // Built with OkHttp defaults, not with the timeouts and interceptor from
                        // OkHttpClientConfig.
                        internalClient = OkHttpClient.Builder().build()
                    }
                }
            }
            return internalClient!!
        }
    }

    class Factory(private val client: OkHttpClient = obtainInternalClient()) :
            ModelLoaderFactory<GlideUrl, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(client)
        }

        override fun teardown() {
            // Do nothing, this instance doesn't own the client.
        }

    }
}
