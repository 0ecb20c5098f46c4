/*
 * Mixed helpers the downloader uses around Android system services: permission checks, local
 * broadcast registration, status labels, starting and detecting the service, unique file names and
 * progress percentages. Each is stateless and takes the Context it needs from the caller.
 */
package com.synetix.components.ultradownloader.utils

import android.Manifest
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synetix.components.ultradownloader.R
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.services.DownloadService
import java.io.File

internal object SystemUtils {

    fun hasStoragePermission(mContext: Context): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            mContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    fun registerReceiver(context: Context?, receiver: BroadcastReceiver?, vararg actions: String) {
        val filter = IntentFilter()
        for (action in actions) {
            filter.addAction(action)
        }
        // Both context and receiver are asserted non-null, so null input throws here. The receiver
        // is registered with LocalBroadcastManager, so it only sees broadcasts sent within this
        // process.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver!!, filter)
    }

    fun unregisterReceiver(context: Context?, receiver: BroadcastReceiver?) {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver!!)
    }

    fun getStatusText(mContext: Context, downloadTask: DownloadTask): String {
        var text = ""
        // Start and TorrentReady both read as preparing, Failed and AssetsExpire both read as
        // failed, and any other status leaves the text empty.
        when (downloadTask.status) {
            DownloadTaskStatus.Success -> text = mContext.getString(R.string.q_download_complete)
            DownloadTaskStatus.Stop -> text = mContext.getString(R.string.q_paused)
            DownloadTaskStatus.Failed -> text = mContext.getString(R.string.q_failed)
            DownloadTaskStatus.Start -> text = mContext.getString(R.string.q_preparing)
            DownloadTaskStatus.TorrentReady -> text = mContext.getString(R.string.q_preparing)
            DownloadTaskStatus.Downloading -> text = mContext.getString(R.string.q_downloading)
            DownloadTaskStatus.AssetsExpire -> text = mContext.getString(R.string.q_failed)
            DownloadTaskStatus.Waiting -> text = mContext.getString(R.string.q_waiting)
            else -> {
            }
        }
        return text
    }

    fun startServiceSafely(mContext: Context, intent: Intent) {
        // Exceptions from startService, such as the IllegalStateException Android raises when
        // background starts are not allowed, are printed and swallowed, so the caller gets no
        // signal that the service did not start.
        try {
            mContext.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * get unique file name
     */
    fun getUniqueFile(defaultFile: File, index: Int = 1): File {
        var targetName: String? = defaultFile.name ?: return defaultFile

        if (!StorageUtils.exists(defaultFile)) return defaultFile

        // The counter goes before the first dot, so archive.tar.gz becomes archive(1).tar.gz; a
        // name with no dot, or one starting with a dot, gets it at the end, e.g. .nomedia(1). Each
        // retry rebuilds from the original name with index plus one, giving archive(2).tar.gz
        // next, never archive(1)(2).
        val dotIndex = targetName!!.indexOf(".")
        targetName =
            if (dotIndex > 0) targetName.substring(0, dotIndex) + "(" + index + ")" + targetName.substring(
                dotIndex
            ) else targetName + "(" + index + ")"
        val file = File(defaultFile.parent, targetName)
        return if (StorageUtils.exists(file)) getUniqueFile(defaultFile, index + 1) else file
    }

    fun getAppSettingsIntent(mContext: Context): Intent {
        val intent = Intent()
        // NEW_TASK lets this intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:" + mContext.packageName)
        return intent
    }

    fun isDownloadServiceRunning(mContext: Context): Boolean {
        try {
            val serviceName = DownloadService::class.java.name
            val activityManager =
                mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Looks at up to 99 running services and counts DownloadService only when it is in the
            // foreground; any exception reads as not running.
            val runningServiceInfos =
                activityManager.getRunningServices(99) as ArrayList<ActivityManager.RunningServiceInfo>
            for (serviceInfo in runningServiceInfos) {
                if (serviceName == serviceInfo.service.className && serviceInfo.foreground) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * The percentage is truncated toward zero, e.g. 512 of 2048 gives 25 and 999 of 1000 gives 99.
     * A zero or negative total, or downloaded above total, gives 0.
     */
    fun calculateProgress(downloaded: Long, total: Long): Int {
        var progress = 0
        if (total > 0 && downloaded <= total) progress =
            (downloaded * 1.0f / total * 100.0f).toInt()

        return progress
    }
}
