/*
 * Hands an unbound Android service's lifecycle to a DownloadServiceAssistUtils helper: onCreate
 * initializes it, each non-null start intent goes to handleIntent, and onDestroy destroys it
 * before the base teardown. The helper is built on first use and kept.
 */
package com.synetix.components.ultradownloader.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.synetix.components.ultradownloader.utils.LogUtils

class DownloadService : Service() {
    private val contextLazy = lazy { this }
    private var assistUtils: DownloadServiceAssistUtils? = null

    override fun onCreate() {
        super.onCreate()
        LogUtils.debug("onCreate")
        getAssistUtils()?.initialize()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (null != intent) {
            getAssistUtils()?.handleIntent(intent)
        }
        return super.onStartCommand(intent, flags, startId);
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Binding yields no interface, so work arrives only through start intents.
        return null
    }

    override fun onDestroy() {
        getAssistUtils()?.destroy()
        super.onDestroy()
        LogUtils.debug("onDestroy")
    }

    private fun getAssistUtils(): DownloadServiceAssistUtils? {
        // Created once and reused, so initialize, handleIntent and destroy all act on the same
        // helper.
        if (assistUtils == null) {
            assistUtils = DownloadServiceAssistUtils(getServiceContext())
        }
        return assistUtils
    }

    private fun getServiceContext(): DownloadService {
        return contextLazy.value
    }
}
