/*
 * Glide calls loadData to get the stream and cleanup afterwards, which closes the stream stored
 * here.
 */
package com.brilatia.arya.model.net.glide.loader

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.io.IOException
import java.io.InputStream

/**
 * Hands Glide the stream that [open] gives for a local icon (an APK file's, an installed app's or
 * an XAPK's); a null stream fails the load.
 */
class IconStreamFetcher(private val open: () -> InputStream?) : DataFetcher<InputStream> {
    /**
     * Kept so that cleanup can close the stream once Glide has read it.
     */
    private var stream: InputStream? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // An exception from open is caught and treated like a null stream, so every failure
        // reaches onLoadFailed with the same IOException.
        stream = try {
            open()
        } catch (e: Exception) {
            null
        }
        stream?.let { callback.onDataReady(it) } ?: callback.onLoadFailed(IOException("No icon"))
    }

    override fun cleanup() {
        try {
            stream?.close()
        } catch (ignored: IOException) {
        }
    }

    /**
     * There is nothing to interrupt, because open runs to completion inside loadData.
     */
    override fun cancel() {}

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    override fun getDataSource(): DataSource = DataSource.LOCAL
}
