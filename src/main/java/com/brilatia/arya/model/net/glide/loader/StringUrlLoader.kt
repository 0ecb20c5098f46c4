/*
 * Lets Glide load images from plain String URLs by wrapping them for a GlideUrl-to-InputStream
 * loader. Glide first asks handles whether a string qualifies, which only http URLs, as judged by
 * ImageUrlHelper, do. The base loader then takes the URL from getUrl and headers from getHeaders
 * and delegates the fetch to the wrapped loader. Factory supplies that wrapped loader from Glide's
 * registry.
 */
package com.brilatia.arya.model.net.glide.loader

import com.brilatia.arya.utils.io.ImageUrlHelper
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream

class StringUrlLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>) : BaseGlideUrlLoader<String>(concreteLoader) {

    /**
     * Returning false leaves the string to other loaders registered for String models.
     */
    override public fun handles(model: String): Boolean {
        return isCacheableUrl(model)
    }

    override public fun getUrl(model: String?, width: Int, height: Int, options: Options?): String {
        return resolveUrl(model, width, height, options)
    }

    override public fun getHeaders(model: String?, width: Int, height: Int, options: Options?): Headers? {
        return buildHeaderLoadData(model, width, height, options)
    }

    /**
     * The string passes through unchanged; a null model throws NullPointerException at the !!
     * operator.
     */
    protected fun resolveUrl(model: String?, width: Int, height: Int, options: Options?): String {
        return model!!
    }

    fun isCacheableUrl(model: String): Boolean {
        return ImageUrlHelper.instance.isHttpUrl(model)
    }

    protected fun buildHeaderLoadData(model: String?, width: Int, height: Int, options: Options?): Headers? {
        return if (ImageUrlHelper.instance.isKitKatOrLater()) {
            LazyHeaders.Builder()
                    .addHeader("Accept", "image/*")
                    .build()
        } else super.getHeaders(model, width, height, options)
    }

    class Factory : ModelLoaderFactory<String, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            // The actual network fetch is delegated to whatever loader Glide has registered for
            // GlideUrl.
            val urlLoader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
            return StringUrlLoader(urlLoader)
        }

        override fun teardown() {
            // Do nothing.
        }
    }
}
