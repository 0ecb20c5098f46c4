/*
 * Holds a process-wide debug flag, off until setDebug is called, plus a bitmap slot read through
 * getCachedBitmap.
 */
package com.synetix.components.downloader.misc

import android.graphics.Bitmap

object DebugConfig {

    private var debugEnabled: Boolean = false

    fun isDebug(): Boolean {
        return debugEnabled
    }

    fun setDebug(enabled: Boolean) {
        debugEnabled = enabled
    }

    private var cachedBitmap: Bitmap? = null

    fun getCachedBitmap(): Bitmap? {
        return cachedBitmap
    }

}
