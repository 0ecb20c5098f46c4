/*
 * Writes a debug-level log line only while DebugConfig reports debug mode on.
 */
package com.synetix.components.downloader.utils

import android.util.Log
import com.synetix.components.downloader.misc.DebugConfig

object DebugLog {

    fun logDebug(tag: String, msg: String) {
        if (DebugConfig.isDebug()) {
            Log.d(tag, msg)
        }
    }
}
