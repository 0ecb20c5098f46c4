/*
 * Does the two jobs that AssistIntentService hands over. showInstallComplete finds the download
 * task for the installed package and version, posts a notification that opens the app when tapped,
 * and then sends the AppInfo through AppInfoActions. deleteDownloadedFile removes the task's file.
 * Both return at once when no view is attached.
 */
package com.brilatia.arya.ui.service.presenter

import android.content.Context
import androidx.core.app.NotificationCompat
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.notify.NotificationConfig
import com.brilatia.arya.ui.misc.notify.NotificationHelper
import com.brilatia.arya.ui.receiver.AppInfoActions
import com.brilatia.arya.ui.service.view.AssistServiceView
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.bean.AppInfo
import com.brilatia.arya.utils.io.FileUtils

class InstallCompletePresenter : BasePresenter<AssistServiceView>() {
    fun showInstallComplete(mContext: Context, appInfo: AppInfo) {
        if (view == null) {
            return
        }
        val packageName = appInfo.packageName
        val versionCode = appInfo.versionCode
        // Without a task matching this package and version, or a launch intent, nothing is posted
        // and sendAppInfo is skipped.
        val task = DownloadManagerHelper.findTaskByPackage(packageName, versionCode)
                ?: return
        val launchIntent = IntentUtils.getLaunchIntent(mContext, packageName)
                ?: return
        val pendingIntent = IntentUtils.createPendingIntent(mContext, launchIntent)
        // The id comes from the package and version, so posting again for the same pair replaces
        // the earlier notification instead of adding a second one.
        val notifyId = NotificationConfig.getInstallCompleteNotifyId(packageName, versionCode)
        NotificationHelper.notificationManager.notify(notifyId, NotificationCompat.Builder(mContext, NotificationConfig.channelId)
                .setSmallIcon(R.drawable.download_status_success)
                .setLargeIcon(NotificationHelper.cachedAppIcon)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentText(mContext.getString(R.string.click_to_open))
                .setContentIntent(pendingIntent)
                .apply {
                    val appName = task.title
                    // An empty task title leaves the notification without a content title, so only
                    // the "click to open" text shows.
                    if (appName.isNotEmpty()) {
                        setContentTitle(mContext.getString(R.string.app_installation_completed, appName))
                    }
                }.build())
        AppInfoActions.sendAppInfo(mContext, appInfo)
    }

    fun deleteDownloadedFile(mContext: Context, taskId: String) {
        if (view == null) {
            return
        }
        val task = DownloadManagerHelper.findTaskById(taskId)
        // If no task is found or the path is not a regular file, nothing is deleted.
        if (task != null && FileUtils.isRegularFilePath(task.absolutePath)) {
            FileUtils.deleteByPath(task.absolutePath)
        }
    }
}
