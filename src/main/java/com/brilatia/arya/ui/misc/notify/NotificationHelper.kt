/*
 * Lazily builds one NotificationManager from App.mContext and, on Android O and later, registers
 * the app's low-importance channel during that first creation. The channel therefore exists before
 * the manager is first handed out. It also caches the app icon once and offers a shortcut to
 * cancel a notification by id.
 */
package com.brilatia.arya.ui.misc.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.brilatia.arya.app.App
import com.brilatia.arya.utils.appinfo.PackageInfoReader

object NotificationHelper {
    val notificationManager by lazy {
        createNotificationManager()
    }

    private fun createNotificationManager():NotificationManager{
        return App.mContext.run {
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }.apply {
            // Notification channels exist only from API 26, so older versions skip this block
            // entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel(
                    NotificationConfig.channelId, NotificationConfig.channelName,
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    enableLights(true)
                    setShowBadge(true)
                    lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
                    setBypassDnd(true)
                    // Registration runs inside the lazy initializer, so any first use of
                    // notificationManager, including through cancel, creates the channel first.
                    createNotificationChannel(this)
                }
            }
        }
    }

    val cachedAppIcon by lazy {
        PackageInfoReader.loadAppIcon(App.mContext.packageManager, App.mContext.applicationInfo)
    }

    fun cancel(id: Int){
        notificationManager.cancel(id)
    }

}
