/*
 * Gathers the app's Glide calls in one object: clearing the memory and disk caches, pausing and
 * resuming requests, building request options, looking up cache files, and a small request
 * builder. GlideImageLoader starts a request for any model with Glide.with(context).load. Options,
 * a listener and a thumbnail can be chained onto it. It ends with build(), which returns the
 * request, or with into(), which starts it on an ImageView.
 */
package com.brilatia.arya.model.net.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * The app's one entry to Glide: request options, the loader that puts a model (URL, ApkIconUrl,
 * PackIconInfo, XApkPath) into an ImageView, pausing while lists scroll, and the caches.
 */
object GlideDiskCache {

    fun clearMemory(context: Context) {
        // Glide requires this call on the main thread.
        Glide.get(context).clearMemory()
    }

    fun pauseRequests(context: Context) {
        // Works on the context's request manager. Paused requests wait until resumeRequests is
        // called.
        Glide.with(context).pauseRequests()
    }

    fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }

    /**
     * Returns a new object on every call, so adding a placeholder to it never changes a shared
     * instance.
     */
    fun defaultRequestOptions(): RequestOptions = RequestOptions()

    /**
     * Shows the drawable or colour resource until the image is ready.
     */
    fun placeholderOptions(@DrawableRes placeholder: Int): RequestOptions =
        defaultRequestOptions().placeholder(placeholder)

    fun placeholderOptions(placeholder: Drawable): RequestOptions =
        defaultRequestOptions().placeholder(placeholder)

    /**
     * The file that Glide's disk cache holds for the URL. Nothing is fetched: for a URL not in
     * the cache the file returned does not exist. Blocks, so call it off the main thread.
     */
    fun getCacheFile(context: Context, url: String): File =
        try {
            // onlyRetrieveFromCache makes the load fail instead of downloading, and submit().get()
            // blocks until the result or the failure arrives.
            Glide.with(context).downloadOnly().load(url)
                .apply(RequestOptions().onlyRetrieveFromCache(true)).submit().get()
        } catch (e: Exception) {
            // Any failure, a cache miss included, gives a file in the cache directory named by the
            // URL's hashCode. If getDiskCacheDir returns null, the path is just that hash,
            // relative to the current directory.
            File(getDiskCacheDir(context), url.hashCode().toString())
        }

    fun getDiskCacheDir(context: Context): File? = Glide.getPhotoCacheDir(context)

    /**
     * Blocks until the disk cache is emptied, so call it off the main thread.
     */
    fun clearDiskCache(context: Context) {
        Glide.get(context).clearDiskCache()
    }

    class GlideImageLoader(context: Context, model: Any?) {
        /**
         * Each chained call replaces this builder with its result, so options, listener and
         * thumbnail apply in the order they are called.
         */
        private var requestBuilder: RequestBuilder<Drawable> = Glide.with(context).load(model)

        fun options(requestOptions: RequestOptions): GlideImageLoader {
            requestBuilder = requestBuilder.apply(requestOptions)
            return this
        }

        fun listener(requestListener: RequestListener<Drawable>): GlideImageLoader {
            requestBuilder = requestBuilder.listener(requestListener)
            return this
        }

        fun thumbnail(thumbnailRequest: RequestBuilder<Drawable>): GlideImageLoader {
            requestBuilder = requestBuilder.thumbnail(thumbnailRequest)
            return this
        }

        /**
         * Returns the builder without starting a load, for callers that finish the request
         * themselves.
         */
        fun build(): RequestBuilder<Drawable> = requestBuilder

        fun into(imageView: ImageView) {
            // Starts the load. A later request into the same ImageView replaces this one.
            requestBuilder.into(imageView)
        }
    }
}
