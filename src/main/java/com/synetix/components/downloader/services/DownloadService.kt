/*
 * Runs as a started Android service that passes its create, start and destroy events to one lazily
 * created DownloadServiceAssistUtils, which does the actual work. create, handleIntent for each
 * non-null start intent, and destroy are all called on that same instance, in that order.
 */
package com.synetix.components.downloader.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.synetix.components.downloader.utils.DebugLog

class DownloadService : Service() {

    private val logTag: String by lazy { javaClass.simpleName }

    private var assistUtils: DownloadServiceAssistUtils? = null

    override fun onCreate() {
        super.onCreate()
        DebugLog.logDebug(logTag, "onCreate")
        getAssistUtils()?.create()
    }

    /**
     * Binding is not offered, so work can only arrive through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let { getAssistUtils()?.handleIntent(it) }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        getAssistUtils()?.destroy()
        super.onDestroy()
        DebugLog.logDebug(logTag, "onDestroy")
    }

    private fun getAssistUtils(): DownloadServiceAssistUtils? {
        if (assistUtils == null)
            assistUtils = DownloadServiceAssistUtils(this)

        return assistUtils
    }
}
