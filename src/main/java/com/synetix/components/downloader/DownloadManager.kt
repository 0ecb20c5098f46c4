/*
 * Front door of the downloader. init wires up the database, activity tracker and runtime, then
 * starts the service. Every later action reaches the service as an intent built by
 * DownloadServiceAssistUtils and sent through DownloadUtils.startServiceSafely. startDownload,
 * stopTask and startTask each run storage checks through DownloadDialogs first and send nothing if
 * a check fails. Only startDownload asks for permission through the top activity and checks
 * cellular use. Lookups read the TaskQueue singleton.
 */
package com.synetix.components.downloader

import android.app.Application
import android.content.Context
import com.synetix.components.downloader.db.DownloadDatabase
import com.synetix.components.downloader.db.DownloadTask
import com.synetix.components.downloader.misc.DebugConfig
import com.synetix.components.downloader.misc.DownloadRuntime
import com.synetix.components.downloader.misc.LifecycleListener
import com.synetix.components.downloader.misc.Notifier
import com.synetix.components.downloader.misc.TaskQueue
import com.synetix.components.downloader.services.DownloadServiceAssistUtils
import com.synetix.components.downloader.utils.ActivityTracker
import com.synetix.components.downloader.utils.DownloadDialogs
import com.synetix.components.downloader.utils.DownloadUtils
import com.synetix.components.permission.PermissionRequester
import com.liulishuo.okdownload.core.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

object DownloadManager {
    /**
     * The notifier is stored first and the service is started last, after the database, activity
     * tracker and runtime are initialized.
     */
    fun init(application: Application, builder: OkHttpClient.Builder, notifier: Notifier?) {
        this.notifier = notifier
        DownloadDatabase.init(application)
        ActivityTracker.init(application)
        DownloadRuntime.init(application, builder)
        startService(application)
    }

    /**
     * Console logging is only switched on here; passing false changes DebugConfig alone.
     */
    fun setDebugMode(debugMode: Boolean) {
        DebugConfig.setDebug(debugMode)
        if (debugMode) {
            Util.enableConsoleLog()
        }
    }

    fun isServiceRunning(): Boolean {
        return DownloadServiceAssistUtils.isServiceRunning();
    }

    fun findTaskById(taskId: String): DownloadTask? {
        return TaskQueue.getInstance().findTask(taskId)
    }

    /**
     * Maps the okdownload task to an id with DownloadRuntime.idResolver, then scans the queue for
     * the first record with that id. A null id or no match gives null.
     */
    fun findRecordByTask(okDownloadTask: com.liulishuo.okdownload.DownloadTask): DownloadTask? {
        val id = DownloadRuntime.idResolver.resolve(okDownloadTask)
        if (id != null) {
            val tasks = TaskQueue.getInstance().getTasks()
            for (task in tasks) {
                if (id == task.id) {
                    return task
                }
            }
        }
        return null
    }

    fun getNotifier(): Notifier? {
        return notifier
    }

    fun getLifecycleListener(): LifecycleListener? {
        return lifecycleListener
    }

    /**
     * Sends the plain service intent at the end of init, through the same startServiceSafely path
     * that the task intents use.
     */
    private fun startService(context: Context) {
        DownloadUtils.startServiceSafely(
            context,
            DownloadServiceAssistUtils.createServiceIntent(context)
        )
    }

    // Lets the top activity ask for the permission when it can, otherwise only checks it.
    suspend fun canDownloadNow(context: Context): Boolean {
        // A null top activity also fails the PermissionRequester test, so with no tracked activity
        // only the current permission is checked.
        val top = ActivityTracker.getInstance().getTopActivity()
        return if (top !is PermissionRequester) {
            DownloadUtils.hasStoragePermission(context)
        } else {
            top.requestPermission()
        }
    }

    suspend fun startDownload(
        mContext: Context,
        builder: DownloadTask.Builder,
        permissionSilent: Boolean = false,
        mobileNetworkSilent: Boolean = false
    ) {
        // Every check and the final send run on Dispatchers.Main, and the calling coroutine waits
        // until they finish.
        withContext(Dispatchers.Main) {
            if (!DownloadDialogs.checkExternalStorage(mContext, permissionSilent)) {
                return@withContext
            }
            if (!canDownloadNow(mContext)) {
                // The result of this check is ignored; the download stops here whatever it
                // returns.
                DownloadDialogs.checkStoragePermission(mContext, permissionSilent)
                return@withContext
            }
            if (!DownloadDialogs.checkCellularDownload(mContext, mobileNetworkSilent)) {
                return@withContext
            }
            // builder.build() runs only once the storage, permission and cellular checks have all
            // passed.
            DownloadUtils.startServiceSafely(
                mContext,
                DownloadServiceAssistUtils.createTaskIntent(mContext, builder.build())
            )
        }
    }

    /**
     * Unlike startDownload, this checks permission through DownloadDialogs directly instead of
     * asking the top activity, does no cellular check and does not suspend.
     */
    fun stopTask(mContext: Context, id: String, silent: Boolean = false) {
        if (!DownloadDialogs.checkExternalStorage(mContext, silent)) {
            return
        }
        if (!DownloadDialogs.checkStoragePermission(mContext, silent)) {
            return
        }
        DownloadUtils.startServiceSafely(
            mContext,
            DownloadServiceAssistUtils.createStopIntent(mContext, id)
        )
    }

    /**
     * Starts a stored task again: from its offset, or from the first byte when restart is set.
     * forceDownload skips the dialogs, as silent does for stopTask.
     */
    fun startTask(mContext: Context, id: String, forceDownload: Boolean, restart: Boolean) {
        // forceDownload is passed as the silent flag to both checks, and restart travels inside
        // the start intent for the service to act on.
        if (!DownloadDialogs.checkExternalStorage(mContext, forceDownload)) {
            return
        }
        if (!DownloadDialogs.checkStoragePermission(mContext, forceDownload)) {
            return
        }
        DownloadUtils.startServiceSafely(
            mContext,
            DownloadServiceAssistUtils.createStartIntent(mContext, id, restart)
        )
    }

    /**
     * Set only by init, so getNotifier returns null before init runs or when init was given null.
     */
    private var notifier: Notifier? = null
    private var lifecycleListener: LifecycleListener? = null
}
