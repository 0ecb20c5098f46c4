/*
 * Builds and posts the notifications of a download service: progress while a task runs, then
 * success or failure, or removal on cancel. The first progress notification shown while no
 * foreground id is held and the service is not already foreground promotes the service with
 * startForeground; later ones are posted with notify. Success, failure and cancel for the task
 * that holds the foreground id stop the foreground state and clear the id. After a short wait they
 * cancel the notification and, except for cancel, post it again as a plain one. One builder per
 * kind is cached across tasks. init and destroy reset the foreground bookkeeping.
 */
package com.synetix.components.downloader.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Builder
import com.synetix.components.downloader.R
import com.synetix.components.downloader.db.DownloadTask
import com.synetix.components.downloader.misc.DebugConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class DownloadNotifier(private val service: Service) {

    private val context: Context
    /**
     * Fixed strings: the channel created in the init block uses both, and every builder posts to
     * channelId.
     */
    private val channelId by lazy { "Notification-Id" }
    private val channelName by lazy { "Notification-Name" }

    /**
     * Lazy because context is only assigned in the init block at the end of the class, and that
     * block is the first place this is read.
     */
    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Each builder is created and configured on first use and then reused for every later task of
     * that kind; later calls overwrite title, large icon and content intent only when the task
     * supplies them, so values from an earlier task otherwise stay.
     */
    private var progressBuilder: Builder? = null
    private var successBuilder: Builder? = null
    private var failureBuilder: Builder? = null

    /**
     * The large icon of every notification; the ultradownloader's notifier takes its configured
     * one instead.
     */
    protected open val largeIcon: Bitmap?
        get() = DebugConfig.getCachedBitmap()

    /**
     * Whether this notifier's service already runs in the foreground.
     */
    protected open fun isServiceForeground(): Boolean {
        return DownloadUtils.isDownloadServiceRunning(context)
    }

    fun showProgress(downloadTask: DownloadTask) {
        val builder = progressBuilder ?: Builder(context, channelId)
            .setSmallIcon(R.drawable.download_status_downloading)
            .setOngoing(true)
            .setOnlyAlertOnce(false)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setAutoCancel(false)
        progressBuilder = builder
        if (downloadTask.notificationTitle.isNotEmpty()) {
            builder.setContentTitle(downloadTask.notificationTitle)
        }
        val cachedBitmap: Bitmap? = largeIcon
        if (cachedBitmap != null) {
            builder.setLargeIcon(cachedBitmap)
        }
        val intent: Intent? = downloadTask.notificationIntent
        if (intent != null) {
            builder.setContentIntent(createPendingIntent(intent))
        }
        builder.setContentText(DownloadUtils.getStatusText(context, downloadTask))
        // Maximum 100 with indeterminate false, so the bar reads the percent() result for
        // downloaded versus total size against 100.
        builder.setProgress(
            100,
            DownloadUtils.percent(downloadTask.downloadedSize, downloadTask.totalSize),
            false
        )
        val notification: Notification = builder.build()
        // A currentNotificationId of 0 means the service holds no foreground notification. Only
        // then, and only when the download service is not already in the foreground, is this
        // notification promoted with startForeground; otherwise it is posted with notify.
        if (currentNotificationId == 0 && !isServiceForeground()) {
            currentNotificationId = downloadTask.notificationId
            service.startForeground(currentNotificationId, notification)
        } else {
            notificationManager.notify(downloadTask.notificationId, notification)
        }
    }

    fun showSuccess(downloadTask: DownloadTask) {
        // Starts with the generic download-complete title, which the task's own title replaces
        // when it is not empty.
        val builder = successBuilder ?: Builder(context, channelId)
            .setSmallIcon(R.drawable.download_status_success)
            .setContentTitle(context.getString(R.string.q_download_complete))
            .setOngoing(false)
            .setOnlyAlertOnce(true)
        successBuilder = builder
        if (downloadTask.notificationTitle.isNotEmpty()) {
            builder.setContentTitle(downloadTask.notificationTitle)
        }
        val cachedBitmap: Bitmap? = largeIcon
        if (cachedBitmap != null) {
            builder.setLargeIcon(cachedBitmap)
        }
        val intent: Intent? = downloadTask.notificationIntent
        if (intent != null) {
            builder.setContentIntent(createPendingIntent(intent))
        }
        builder.setContentText(DownloadUtils.getStatusText(context, downloadTask))
        val notification: Notification = builder.build()
        // If this task holds the foreground, stopForeground(true) removes its notification and the
        // id drops to 0, so a later showProgress can promote another task. After a 250 ms delay on
        // the main dispatcher, the notification is cancelled and posted again under the same id as
        // an ordinary one.
        GlobalScope.launch {
            if (downloadTask.notificationId == notificationId) {
                service.stopForeground(true)
                notificationId = 0
                withContext(Dispatchers.Main) {
                    delay(250)
                }
            }
            notificationManager.cancel(downloadTask.notificationId)
            notificationManager.notify(downloadTask.notificationId, notification)
        }
    }

    fun showFailure(downloadTask: DownloadTask) {
        val builder = failureBuilder ?: Builder(context, channelId)
            .setSmallIcon(R.drawable.download_status_failed)
            .setOngoing(false)
            .setOnlyAlertOnce(true)
        failureBuilder = builder
        if (downloadTask.notificationTitle.isNotEmpty()) {
            builder.setContentTitle(downloadTask.notificationTitle)
        }
        val cachedBitmap: Bitmap? = largeIcon
        if (cachedBitmap != null) {
            builder.setLargeIcon(cachedBitmap)
        }
        val intent: Intent? = downloadTask.notificationIntent
        if (intent != null) {
            builder.setContentIntent(createPendingIntent(intent))
        }
        builder.setContentText(DownloadUtils.getStatusText(context, downloadTask))
        val notification: Notification = builder.build()
        // Same foreground hand-off and re-post as showSuccess, carrying the failure notification
        // instead.
        GlobalScope.launch {
            if (downloadTask.notificationId == notificationId) {
                service.stopForeground(true)
                notificationId = 0
                withContext(Dispatchers.Main) {
                    delay(250)
                }
            }
            notificationManager.cancel(downloadTask.notificationId)
            notificationManager.notify(downloadTask.notificationId, notification)
        }
    }

    fun cancel(notifyId: Int) {
        // Same hand-off as showSuccess but with no re-post, so the notification with notifyId ends
        // up removed whether or not it was the foreground one.
        GlobalScope.launch {
            if (notifyId == notificationId) {
                service.stopForeground(true)
                notificationId = 0
                withContext(Dispatchers.Main) {
                    delay(250)
                }
            }
            notificationManager.cancel(notifyId)
        }
    }

    private fun createPendingIntent(intent: Intent): PendingIntent {
        // Request code 0 with FLAG_UPDATE_CURRENT means intents equal under Intent.filterEquals
        // share one PendingIntent, whose extras the latest call replaces for every notification
        // using it. FLAG_IMMUTABLE stops the receiver from filling in the intent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun init() {
        // The stored id is cancelled before being reset, so a notification still held from an
        // earlier foreground period is removed.
        service.stopForeground(true)
        notificationManager.cancel(currentNotificationId)
        currentNotificationId = 0
    }

    fun destroy() {
        currentNotificationId = 0
        service.stopForeground(true)
        // cancelAll removes every notification this app has posted, not only the ones from this
        // notifier.
        notificationManager.cancelAll()
    }

    // Id of the notification shown by this notifier's foreground service, 0 if none.
    private var currentNotificationId = 0

    /**
     * Public view of currentNotificationId; each service's notifier keeps its own.
     */
    var notificationId: Int
        get() = currentNotificationId
        set(value) {
            // Setting 0 here lets the next showProgress promote a notification to the foreground
            // again.
            currentNotificationId = value
        }

    init {
        context = service
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores channelId. IMPORTANCE_LOW makes posts in this channel make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationChannel.setBypassDnd(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }
}
