package com.synetix.components.ultradownloader.utils

import android.util.Log
import com.synetix.components.ultradownloader.UltraDownloader

internal object LogUtils {

    /**
     * Logs only when debug is enabled, tagged with the configured service name.
     */
    fun debug(msg: String) {
        if (UltraDownloader.configOption.isDebug) {
            Log.d(UltraDownloader.configOption.serviceName, msg)
        }
    }
}
