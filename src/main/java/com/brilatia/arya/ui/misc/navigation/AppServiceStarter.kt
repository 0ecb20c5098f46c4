/*
 * Starts the update and assist services from a Context. Every start goes through one helper that
 * catches any exception thrown by startService and only prints its stack trace, so callers get no
 * signal when a start fails.
 */
package com.brilatia.arya.ui.misc.navigation

import android.content.Context
import android.content.Intent
import com.brilatia.arya.ui.service.AppUpdateService
import com.brilatia.arya.ui.service.AssistIntentService
import com.brilatia.arya.utils.bean.AppInfo

/**
 * Helper for starting app services safely with error handling.
 */
object AppServiceStarter {

    private fun startServiceSafely(context: Context, intent: Intent) {
        try {
            context.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startAppUpdate(mContext: Context) {
        val intent = AppUpdateService.newIntent(mContext, true, true)
        startServiceSafely(mContext, intent)
    }

    /**
     * This starts the same service as startAppUpdate, with both newIntent flags false instead
     * of true.
     */
    fun startAppUpdateQuietly(mContext: Context) {
        val intent = AppUpdateService.newIntent(mContext, false, false)
        startServiceSafely(mContext, intent)
    }

    fun startAssistService(mContext: Context, appInfo: AppInfo) {
        val assistIntent = AssistIntentService.newIntent(mContext, appInfo)
        startServiceSafely(mContext, assistIntent)
    }

    fun startDeleteFileService(mContext: Context, taskId: String) {
        // Built by hand rather than through AssistIntentService.newIntent. The action and the
        // extra key are literal strings, and the extra carries the task id.
        val deleteIntent = Intent(mContext, AssistIntentService::class.java)
            .setAction("install_complete_delete_file")
            .putExtra("param_key_data", taskId)
        startServiceSafely(mContext, deleteIntent)
    }
}
