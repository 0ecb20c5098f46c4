/*
 * Connects the app's screens and settings to the UltraDownloader library. A single object sets the
 * library up, finds active tasks by id, app version or package, and builds broadcast receivers
 * that pass task, delete and torrent events to an activity or fragment. It also pushes those
 * events into the visible list rows. Downloads start in a coroutine in the top activity's scope
 * after a format check, and batches of app updates are handled one by one by resuming, retrying or
 * starting tasks. Status text is derived from a task's status and, for finished tasks, from
 * whether its file path is still valid.
 */
package com.brilatia.arya.ui.misc.download

import android.app.Application
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.core.model.AppUpdate
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.misc.ActionCallback
import com.synetix.components.ultradownloader.misc.TaskFileHelper.TaskDeleteListener
import com.synetix.components.ultradownloader.misc.TaskFileHelper.TaskDeleteReceiver
import com.synetix.components.ultradownloader.misc.TaskStateBroadcaster.TaskChangeListener
import com.synetix.components.ultradownloader.misc.TaskStateBroadcaster.TaskChangeReceiver
import com.synetix.components.ultradownloader.misc.config.DownloadConfigBuilder
import com.synetix.components.ultradownloader.utils.PermissionDialogs
import com.brilatia.arya.R
import com.brilatia.arya.app.getDownloadParams
import com.brilatia.arya.app.getTorrentExtras
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.base.fragment.BaseDownloadFragment
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.event.TaskDeleteStatusEvent
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.misc.ActivityStackManager
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.navigation.MainIntentFactory
import com.brilatia.arya.ui.misc.setting.Settings
import com.brilatia.arya.ui.receiver.TorrentActions.TorrentReceiver
import com.brilatia.arya.ui.receiver.TorrentActions.TorrentStatusListener
import com.brilatia.arya.utils.appinfo.PackageInfoReader
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.permissions.PermissionHelper
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

object DownloadManagerHelper {
    /**
     * Returns the object itself, so callers that write DownloadManagerHelper.instance and callers
     * that use the object directly reach the same single state.
     */
    val instance get() = this
    /**
     * Sets up the job manager first, then the library, then installs the built config and the
     * refresh callback; the other methods here call UltraDownloader, which this method initializes
     * and configures.
     */
    fun initDownloader(application: Application) {
        DownloadJobManager.initialize()
        // 初始化下载器 ---
        UltraDownloader.init(application)

        // 配置下载器 ---
        val configBuilder = DownloadConfigBuilder()
            .setDebug(false)  //日志
            .setMaxDownloadSize(3)  // 最大同时下载数

        // The icon is read on the IO dispatcher so the calling thread does not wait on the package
        // manager; when loadAppIcon returns null, no large icon is set here.
        GlobalScope.launch(Dispatchers.IO) {
            // 加载应用图标用于通知大图标
            val packageManager = application.packageManager
            val applicationInfo = application.applicationInfo
            val appIcon = PackageInfoReader.loadAppIcon(
                packageManager,
                applicationInfo
            )
            appIcon?.let { icon ->
                configBuilder.setNotificationLargeIcon(icon)
            }
        }


        UltraDownloader.configOption = configBuilder.build()

        // Whenever the library calls refresh, pending downloads are resumed through DownloadTasks
        // with the application as context.
        UltraDownloader.downloadListener = object : ActionCallback {
            override fun refresh() {
                DownloadTasks.resumePendingDownloads(application)
            }
        }
    }


    /**
     * Scans the library's active tasks one by one and compares ids; an empty id returns null
     * without scanning, and if ids repeat the first match wins.
     */
    fun findTaskById(taskId: String): DownloadTask? {
        if (taskId.isNotEmpty()) {
            UltraDownloader.getActiveTasks().forEach { task ->
                if (task.id == taskId) {
                    return task
                }
            }
        }

        return null
    }

    fun findTaskByAppDigest(appDigest: AppDigest): DownloadTask? {
        return findTaskByVersionId(appDigest.versionId)
    }

    /**
     * Matches the versionId of the app digest stored in each task's download params, and skips
     * tasks that have no params or no digest. An empty versionId returns null at once.
     * findTaskByAppDigest goes through here, so it depends only on versionId.
     */
    fun findTaskByVersionId(versionId: String): DownloadTask? {
        if (versionId.isNotEmpty()) {
            UltraDownloader.getActiveTasks().forEach { task ->
                task.getDownloadParams()?.let {
                    it.appDigest?.let {
                        if (it.versionId == versionId) {
                            return task
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Unlike the versionId lookup, there is no empty check. A task matches only when both
     * packageName and versionCode equal the arguments, so the same package at another version code
     * gives null.
     */
    fun findTaskByPackage(packageName: String, versionCode: Long): DownloadTask? {
        UltraDownloader.getActiveTasks().forEach { task ->
            task.getDownloadParams()?.let {
                it.appDigest?.let {
                    if (it.packageName == packageName && it.versionCode == versionCode) {
                        return task
                    }
                }
            }
        }

        return null
    }

    /**
     * The activity overloads register with the activity itself as context and pass each event
     * unchanged to its handler on ThemeActivity.
     */
    fun createTorrentAssetReceiver(activity: ThemeActivity): TorrentReceiver {
        return TorrentReceiver(
            activity,
            object : TorrentStatusListener {
                override fun onTorrentStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {
                    activity.onTorrentAssetStatus(torrentAssetStatusEvent)
                }
            })
    }

    fun createTaskChangeReceiver(activity: ThemeActivity): TaskChangeReceiver {
        return TaskChangeReceiver(
            activity,
            object : TaskChangeListener {
                override fun onTaskChanged(task: DownloadTask) {
                    activity.onDownloadTask(task)
                }
            })
    }

    fun createTaskDeleteReceiver(activity: ThemeActivity): TaskDeleteReceiver {
        return TaskDeleteReceiver(
            activity,
            object : TaskDeleteListener {
                override fun onDelete(downloadTask: DownloadTask) {
                    // A deletion reaches onTaskDeleted wrapped in a DELETE event together with the
                    // task.
                    activity.onTaskDeleted(
                        TaskDeleteStatusEvent(
                            TaskDeleteStatusEvent.Status.DELETE,
                            downloadTask
                        )
                    )
                }

                // Rename callbacks also reach onTaskDeleted, tagged RENAME, and the event is built
                // from the task alone whatever value success has.
                override fun onRename(success: Boolean, downloadTask: DownloadTask) {
                    activity.onTaskDeleted(
                        TaskDeleteStatusEvent(
                            TaskDeleteStatusEvent.Status.RENAME,
                            downloadTask
                        )
                    )
                }
            })
    }

    /**
     * The fragment overloads take a separate context for the receiver and pass events to the
     * fragment's handlers; a task change here goes to onDownloadTaskUpdate rather than to the
     * activity's onDownloadTask.
     */
    fun createTorrentAssetReceiver(fragment: BaseDownloadFragment, mContext: Context): TorrentReceiver {
        return TorrentReceiver(
            mContext,
            object : TorrentStatusListener {
                override fun onTorrentStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {
                    fragment.onTorrentAssetStatus(torrentAssetStatusEvent)
                }
            })
    }

    fun createTaskChangeReceiver(fragment: BaseDownloadFragment, mContext: Context): TaskChangeReceiver {
        return TaskChangeReceiver(
            mContext,
            object : TaskChangeListener {
                override fun onTaskChanged(task: DownloadTask) {
                    fragment.onDownloadTaskUpdate(task)
                }
            })
    }

    fun createTaskDeleteReceiver(fragment: BaseDownloadFragment, mContext: Context): TaskDeleteReceiver {
        return TaskDeleteReceiver(
            mContext,
            object : TaskDeleteListener {
                override fun onDelete(downloadTask: DownloadTask) {
                    fragment.onTaskDeleteStatus(
                        TaskDeleteStatusEvent(
                            TaskDeleteStatusEvent.Status.DELETE,
                            downloadTask
                        )
                    )
                }

                override fun onRename(success: Boolean, downloadTask: DownloadTask) {
                    fragment.onTaskDeleteStatus(
                        TaskDeleteStatusEvent(
                            TaskDeleteStatusEvent.Status.RENAME,
                            downloadTask
                        )
                    )
                }
            })
    }

    // 通知指定的 task 更新
    fun notifyTaskChanged(downloadTask: DownloadTask, recyclerView: RecyclerView) {
        // Only the children currently attached to the RecyclerView are visited, not every adapter
        // item. A holder is reached when it implements IBaseViewMultiHolder itself, or when it is
        // a BaseViewHolder whose associatedObject does; all other holders are passed over, and
        // each one reached gets the same task.
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            val holder = recyclerView.getChildViewHolder(child)

            if (holder != null) {
                when (holder) {
                    is IBaseViewMultiHolder -> {
                        holder.onDownloadTask(downloadTask)
                    }

                    is BaseViewHolder -> {
                        val tag = holder.associatedObject
                        if (tag is IBaseViewMultiHolder) {
                            tag.onDownloadTask(downloadTask)
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the attached rows the same way as notifyTaskChanged, but delivers the torrent event
     * instead of a task.
     */
    fun notifyTorrentStatusChanged(
        torrentAssetStatusEvent: TorrentAssetStatusEvent,
        recyclerView: RecyclerView
    ) {
        for (i in 0 until recyclerView.getChildCount()) {
            val child = recyclerView.getChildAt(i)
            if (child != null) {
                val holder = recyclerView.getChildViewHolder(child)
                if (holder != null) {
                    when (holder) {
                        is IBaseViewMultiHolder -> {
                            holder.onTorrentAssetStatus(torrentAssetStatusEvent)
                        }

                        is BaseViewHolder -> {
                            val tag = holder.associatedObject
                            if (tag is IBaseViewMultiHolder) {
                                tag.onTorrentAssetStatus(torrentAssetStatusEvent)
                            }
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------
    // 业务方法
    // ------------------------------------------------------------
    fun startDownload(mContext: Context, downloadParams: DownloadTaskBundle) {
        // The network setting becomes the silent flag. Only the All option passes true as
        // mobileNetworkSilent, which the parameter doc describes as agreeing to mobile network use
        // by default; every other option passes false.
        val mobileNetworkAllowed =
            Settings.getInstance().downloadNetworkOption == Settings.DownloadNetworkOption.All
        startDownloadWithCheck(
            mContext,
            downloadParams,
            mobileNetworkAllowed
        )
    }

    /**
     * @param mobileNetworkSilent 是否默认同意使用移动网络
     */
    private fun startDownloadWithCheck(
        mContext: Context,
        downloadParams: DownloadTaskBundle,
        mobileNetworkSilent: Boolean
    ) {
        // The work runs in the scope of the top activity from ActivityStackManager. When there is
        // none, the request is dropped and nothing is started or logged.
        val scope = ActivityStackManager.getInstance().getTopScope()
        if (scope != null) {
            scope.launch {
                //检查参数
                if (!downloadParams.isAvailable()) return@launch

                val apk = downloadParams.apkAsset
                val appDigest = downloadParams.appDigest
                val appTaskInfo = downloadParams.appTaskInfo

                // The format is lowercased with the default locale, so "APK" becomes "apk". A null
                // format becomes the empty string and fails the check below, and only apk, xapk
                // and apks pass.
                val extension = apk.format.orEmpty().lowercase(Locale.getDefault())
                val isValidFormat = when (extension) {
                    "apk", "xapk", "apks" -> true
                    else -> false
                }

                if (!isValidFormat) return@launch // 格式不支持，跳过

                val task = DownloadTask.Builder().apply {
                    setDownloadInfo(downloadParams.toDownloadTask())
                    setExtras(downloadParams.getTorrentExtras())
                    setTitle(appTaskInfo.label)
                    setShowNotification(true)
                    // The file name joins package name, versionId, versionCode and extension with
                    // dots: package a.b, versionId 7, versionCode 3 and extension xapk give
                    // a.b.7.3.xapk.
                    setFileName("${appDigest.packageName}.${appDigest.versionId}.${appDigest.versionCode}.${extension}")
                    setNotificationIntent(MainIntentFactory.getDownloadManagerIntent(mContext))
                }

                // permissionSilent is always false here, while the mobile network flag comes from
                // the caller: the setting in startDownload, or true from checkAppUpdates.
                UltraDownloader.startDownload(
                    mContext, task,
                    permissionSilent = false,
                    mobileNetworkSilent = mobileNetworkSilent
                )

                // Analytics is logged after the start call returns, and only for requests that
                // passed both the isAvailable and the format checks.
                AnalyticsHelper.logDownload(downloadParams)
            }
        }
    }

    fun stopTask(mContext: Context, taskId: String) {
        UltraDownloader.pauseTask(mContext, taskId)
    }

    fun startTask(mContext: Context, taskId: String) {
        UltraDownloader.resumeTask(mContext, taskId)
    }

    fun deleteTask(mContext: Context, taskId: String, deleteFile: Boolean) {
        UltraDownloader.deleteTask(mContext, taskId, deleteFile)
    }

    /**
     * Makes the same library call as startTask, with the extra retry flag passed straight through.
     */
    fun retryTask(mContext: Context, taskId: String, retry: Boolean) {
        UltraDownloader.resumeTask(
            mContext,
            taskId,
            retry
        )
    }

    fun startAllTasks(mContext: Context) {
        UltraDownloader.resumeAllTasks(mContext, true)
    }

    fun deleteAllTasks(mContext: Context) {
        UltraDownloader.deleteAllTasks(mContext, true)
    }

    @Synchronized
    fun checkAppUpdates(mContext: Context, appUpdateLst: List<AppUpdate>) {
        // The body runs on the main dispatcher in GlobalScope, so it is not tied to any screen's
        // lifetime, and the call returns before any update is handled.
        GlobalScope.launch(Dispatchers.Main) {
            // Without storage permission, the dialog is shown and the whole batch is abandoned; no
            // task is resumed or started.
            if (!PermissionHelper.requestStoragePermissions(mContext)) {
                PermissionDialogs.checkStoragePermission(mContext, false)
                return@launch
            }
            val mobileNetworkAllowed =
                Settings.getInstance().downloadNetworkOption == Settings.DownloadNetworkOption.All
            // The network check runs once for the whole list. If it returns false, nothing in the
            // list is processed; once it passes, each download is started with mobileNetworkSilent
            // true.
            if (!PermissionDialogs.checkMobileNetworkAllowed(
                    mContext,
                    mobileNetworkAllowed
                )
            ) {
                return@launch
            }

            // Updates are handled in list order, and one without a digest is skipped. For updates
            // A with no task, B whose task is Failed and C whose task is Downloading, A and B get
            // a new download after the pause, while C only waits the 35 ms.
            appUpdateLst.forEach { appUpdate ->
                val appDigest = appUpdate.appDigest ?: return@forEach

                val existingTask = findTaskByAppDigest(appDigest)
                val needRetry = if (existingTask != null) {
                    when (existingTask.status) {
                        // A stopped task is resumed and skipped before the delay.
                        DownloadTaskStatus.Stop -> {
                            startTask(mContext, existingTask.id)
                            return@forEach
                        }
                        // 失败的任务重新下载
                        DownloadTaskStatus.Failed,
                        DownloadTaskStatus.AssetsExpire -> true

                        // 跳过
                        else -> false
                    }
                } else true
                // 短暂等待
                withContext(Dispatchers.IO) {
                    delay(35)
                }

                // fromAppUpdate may return null, in which case that update starts nothing;
                // startDownloadWithCheck still applies its own scope, availability and format
                // checks.
                if (needRetry) {
                    DownloadTaskBundle.fromAppUpdate(appUpdate)?.let {
                        // 启动下载
                        startDownloadWithCheck(mContext, it, true)
                    }
                }
            }
        }
    }


    fun getTorrentStatusText(
        mContext: Context,
        torrentAssetStatusEvent: TorrentAssetStatusEvent
    ): String {
        // Always returns the waiting text; the event is not read.
        return mContext.getString(R.string.waiting)
    }

    fun getStatusText(mContext: Context, downloadTask: DownloadTask): String {
        // Waiting, Start and TorrentReady all show the waiting text, Downloading shows the task's
        // own progressText, and Failed and AssetsExpire share the failed text. Any status not
        // listed gives an empty string.
        return when (downloadTask.status) {
            DownloadTaskStatus.Waiting -> mContext.getString(R.string.waiting)
            DownloadTaskStatus.Start -> mContext.getString(R.string.waiting)
            DownloadTaskStatus.TorrentReady -> mContext.getString(R.string.waiting)
            DownloadTaskStatus.Stop -> mContext.getString(R.string.pause_ed)
            DownloadTaskStatus.Downloading -> downloadTask.progressText
            // A finished task reads as completed only while FileUtils accepts its absolutePath;
            // otherwise it shows the deleted text, the same as a Delete status.
            DownloadTaskStatus.Success -> if (FileUtils.isFilePathValid(downloadTask.absolutePath)) mContext.getString(
                R.string.completed
            ) else mContext.getString(R.string.delete_ed)

            DownloadTaskStatus.Failed -> mContext.getString(R.string.failed_ed)
            DownloadTaskStatus.Delete -> mContext.getString(R.string.delete_ed)
            DownloadTaskStatus.AssetsExpire -> mContext.getString(R.string.failed_ed)
            else -> ""
        }
    }
}
