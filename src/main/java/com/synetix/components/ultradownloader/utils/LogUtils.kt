package com.synetix.components.ultradownloader.utils

import android.util.Log
import com.synetix.components.ultradownloader.UltraDownloader

internal object LogUtils {

    /**
     * Logs only when debug is enabled, using the configured tag.
     */
    fun debug(msg: String) {
        if (UltraDownloader.configOption.isDebug) {
            Log.d(UltraDownloader.configOption.tag, msg)
        }
    }
}
