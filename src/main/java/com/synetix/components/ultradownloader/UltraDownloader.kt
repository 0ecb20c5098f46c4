/*
 * Gives the app one entry point to a download service. init stores the action callback, registers
 * activity tracking, initializes the database and sends the service an init intent. Because init
 * is what hands DownloadDatabase its Application, it must run before anything reads the database.
 * Each task operation only passes permission gates from PermissionDialogs, then hands an intent
 * from DownloadServiceAssistUtils to SystemUtils.startServiceSafely, so the actual work happens in
 * the service. The two listeners and the config are process-wide state held here.
 */
package com.synetix.components.ultradownloader

import android.app.Application
import android.content.Context
import com.synetix.components.permission.PermissionRequester
import com.synetix.components.ultradownloader.db.DownloadDatabase
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.misc.ActionCallback
import com.synetix.components.ultradownloader.misc.DownloadConfig
import com.synetix.components.ultradownloader.misc.DownloadStatusListener
import com.synetix.components.ultradownloader.services.DownloadServiceAssistUtils
import com.synetix.components.ultradownloader.services.DownloadTaskManager
import com.synetix.components.ultradownloader.utils.ActivityTracker
import com.synetix.components.ultradownloader.utils.PermissionDialogs
import com.synetix.components.ultradownloader.utils.SystemUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UltraDownloader {

    /**
     * Replaced on every init call, so calling init without a callback resets it to null.
     */
    var downloadListener: ActionCallback? = null
    /**
     * Only setGlobalListener assigns it, and that call also starts the keep-alive service.
     */
    var globalListener: DownloadStatusListener? = null
        private set
    /**
     * Stays null until configOption is first read or assigned.
     */
    private var configOptionField: DownloadConfig? = null

    /**
     * 此处可以用作配置全局变量
     */
    var configOption: DownloadConfig
        get() {
            // On the first read with nothing assigned, a default built from an empty Builder is
            // stored, so later reads return that same object instead of a new one.
            if (configOptionField == null) {
                configOptionField = DownloadConfig.Builder().build();
            }
            return configOptionField!!
        }
        set(value) {
            configOptionField = value
        }

    /**
     * The init intent goes out last, after activity tracking and the database are set up.
     */
    fun init(application: Application, downloadListener: ActionCallback? = null) {
        this.downloadListener = downloadListener
        ActivityTracker.init(application) // 注册生命周期
        DownloadDatabase.init(application) // 初始化数据库
        startService(context = application)
    }

    /**
     * Passing null clears the listener but still starts the keep-alive service.
     */
    fun setGlobalListener(mContext: Context, globalListener: DownloadStatusListener?) {
        this.globalListener = globalListener
        startKeepAliveService(mContext)
    }

    fun isServiceRunning(): Boolean {
        return DownloadServiceAssistUtils.isServiceRunning()
    }

    fun getActiveTasks(): List<DownloadTask> {
        // Copies the manager's tasks into a fresh list, so adding or removing entries here leaves
        // the manager's own collection untouched.
        val activeTasks: MutableList<DownloadTask> = ArrayList<DownloadTask>()
        activeTasks.addAll(DownloadTaskManager.getInstance().getTasks())
        return activeTasks
    }

    suspend fun checkAllowDownload(context: Context): Boolean {
        // When there is no top activity, or it does not implement PermissionRequester, only the
        // current storage permission status decides.
        val activity = ActivityTracker.instance.topActivity
        return if (activity is PermissionRequester) {
            activity.requestPermission()
        } else {
            SystemUtils.hasStoragePermission(context)
        }
    }

    suspend fun startDownload(
        context: Context,
        builder: DownloadTask.Builder,
        permissionSilent: Boolean,
        mobileNetworkSilent: Boolean
    ) {
        //申请Manage权限
        withContext(Dispatchers.Main) {
            // The gates run on the main dispatcher in this order, and the first that fails ends
            // the call with nothing sent to the service.
            if (!PermissionDialogs.checkExternalStorage(context, permissionSilent)) {
                return@withContext
            }
            if (!checkAllowDownload(context)) {
                // Here the result is ignored; the call runs only for what it does, and the
                // download stays unstarted either way.
                PermissionDialogs.checkStoragePermission(context, permissionSilent)
                return@withContext
            }
            if (!PermissionDialogs.checkMobileNetworkAllowed(context, mobileNetworkSilent)) {
                return@withContext
            }
            // The task is built only after all three gates pass.
            SystemUtils.startServiceSafely(context, DownloadServiceAssistUtils.createStartTaskIntent(context, builder.build()))
        }

    }

    /**
     * Runs the same two storage checks as the pause and delete calls. Unlike startDownload, there
     * is no mobile-network check. With resume false the task starts again from the first byte.
     */
    fun resumeTask(mContext: Context, id: String, resume: Boolean = true, permissionSilent: Boolean = false) {
        //申请读写权限
        if (!PermissionDialogs.checkExternalStorage(mContext, permissionSilent)) {
            return
        }
        //申请Manage权限
        if (!PermissionDialogs.checkStoragePermission(mContext, permissionSilent)) {
            return
        }
        SystemUtils.startServiceSafely(mContext, DownloadServiceAssistUtils.createResumeIntent(mContext, id, resume))
    }

    /**
     * Like resume and delete, this gate calls checkStoragePermission directly instead of
     * checkAllowDownload, so a PermissionRequester activity is never consulted.
     */
    fun pauseTask(mContext: Context, id: String, permissionSilent: Boolean = false) {
        //申请读写权限
        if (!PermissionDialogs.checkExternalStorage(mContext, permissionSilent)) {
            return
        }
        //申请Manage权限
        if (!PermissionDialogs.checkStoragePermission(mContext, permissionSilent)) {
            return
        }
        SystemUtils.startServiceSafely(mContext, DownloadServiceAssistUtils.createPauseIntent(mContext, id))
    }

    /**
     * Removes the task and its row, and its file when deleteFile is set.
     */
    fun deleteTask(mContext: Context, id: String, deleteFile: Boolean, permissionSilent: Boolean = false) {
        //申请读写权限
        if (!PermissionDialogs.checkExternalStorage(mContext, permissionSilent)) {
            return
        }
        //申请Manage权限
        if (!PermissionDialogs.checkStoragePermission(mContext, permissionSilent)) {
            return
        }
        SystemUtils.startServiceSafely(mContext, DownloadServiceAssistUtils.createDeleteIntent(mContext, id, deleteFile))
    }

    /**
     * Same two gates as resumeTask, and resume is forwarded unchanged in the intent.
     */
    fun resumeAllTasks(mContext: Context, resume: Boolean = true, permissionSilent: Boolean = false) {
        //申请读写权限
        if (!PermissionDialogs.checkExternalStorage(mContext, permissionSilent)) {
            return
        }
        //申请Manage权限
        if (!PermissionDialogs.checkStoragePermission(mContext, permissionSilent)) {
            return
        }
        SystemUtils.startServiceSafely(mContext, DownloadServiceAssistUtils.createResumeAllIntent(mContext, resume))
    }

    /**
     * Same gates again; deleteFile is forwarded in the intent.
     */
    fun deleteAllTasks(mContext: Context, deleteFile: Boolean, permissionSilent: Boolean = false) {
        if (!PermissionDialogs.checkExternalStorage(mContext, permissionSilent)) {
            return
        }
        if (!PermissionDialogs.checkStoragePermission(mContext, permissionSilent)) {
            return
        }
        SystemUtils.startServiceSafely(mContext, DownloadServiceAssistUtils.createDeleteAllIntent(mContext, deleteFile))
    }

    /**
     * Called only from init.
     */
    private fun startService(context: Context) {
        SystemUtils.startServiceSafely(context, DownloadServiceAssistUtils.createInitIntent(context))
    }

    /**
     * Called only from setGlobalListener.
     */
    private fun startKeepAliveService(context: Context) {
        SystemUtils.startServiceSafely(context, DownloadServiceAssistUtils.createKeepAliveIntent(context))
    }
}
