/*
 * Adapts this component's tasks to the downloader's notifier by copying each into a fresh
 * downloader task on every call and handing that copy to the inherited show methods; nothing is
 * cached between calls. The large icon comes from the global config option, and the foreground
 * state comes from whether the download service is running.
 */
package com.synetix.components.ultradownloader.misc

import android.app.Service
import android.graphics.Bitmap
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.utils.SystemUtils
import com.synetix.components.downloader.db.enums.DownloadTaskStatus as NoticeStatus

/**
 * The downloader's notifier, fed with this component's tasks: each is shown as a downloader task
 * with the same title, intent, id, sizes and the matching status. Tasks that hide their
 * notification are left out.
 */
internal class DownloadNotifier(private val service: Service) :
    com.synetix.components.downloader.utils.DownloadNotifier(service) {

    override val largeIcon: Bitmap?
        get() = UltraDownloader.configOption.notificationLargeIcon

    override fun isServiceForeground(): Boolean {
        return SystemUtils.isDownloadServiceRunning(service)
    }

    fun showDownloading(task: DownloadTask) {
        if (task.isShowNotification) showProgress(toNotice(task))
    }

    fun showComplete(task: DownloadTask) {
        if (task.isShowNotification) showSuccess(toNotice(task))
    }

    fun showFailed(task: DownloadTask) {
        if (task.isShowNotification) showFailure(toNotice(task))
    }

    private fun toNotice(task: DownloadTask) = com.synetix.components.downloader.db.DownloadTask().apply {
        id = task.id
        absolutePath = task.absolutePath
        // Nine statuses fold into seven: Start and TorrentReady both show as Preparing, and
        // AssetsExpire shows as Failed, so an expired asset looks like any other failure in the
        // notification. The when has no else branch, so a new status will not compile until it is
        // mapped here.
        downloadTaskStatus = when (task.status) {
            DownloadTaskStatus.Waiting -> NoticeStatus.Waiting
            DownloadTaskStatus.Start, DownloadTaskStatus.TorrentReady -> NoticeStatus.Preparing
            DownloadTaskStatus.Downloading -> NoticeStatus.Downloading
            DownloadTaskStatus.Stop -> NoticeStatus.Stop
            DownloadTaskStatus.Success -> NoticeStatus.Success
            DownloadTaskStatus.Failed, DownloadTaskStatus.AssetsExpire -> NoticeStatus.Failed
            DownloadTaskStatus.Delete -> NoticeStatus.Delete
        }
        downloadedSize = task.currentOffset
        totalSize = task.totalLength
        notificationTitle = task.notificationTitle
        notificationIntent = task.notificationIntent
        notificationId = task.notificationId
    }
}
