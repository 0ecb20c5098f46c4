/*
 * Collects stateless helpers shared by the downloader: permission and service-state checks, local
 * broadcast registration, status labels for tasks, a collision-free target file name and a
 * progress percentage. The object holds no fields, so each result depends only on the arguments
 * and on Android system services.
 */
package com.synetix.components.downloader.utils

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
import com.synetix.components.downloader.R
import com.synetix.components.downloader.db.DownloadTask
import com.synetix.components.downloader.db.enums.DownloadTaskStatus
import com.synetix.components.downloader.services.DownloadService
import java.io.File

object DownloadUtils {
    /**
     * 是否有存储权限
     * true: 有
     */
    fun hasStoragePermission(mContext: Context): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Receivers are registered with the app-local LocalBroadcastManager, so they only see
     * broadcasts sent through that same manager. Both context and receiver must be non-null, or !!
     * throws.
     */
    fun registerReceiver(context: Context?, receiver: BroadcastReceiver?, vararg actions: String) {
        val filter = IntentFilter()
        for (action in actions)
            filter.addAction(action)
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver!!, filter)
    }

    fun unregisterReceiver(context: Context?, receiver: BroadcastReceiver?) {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver!!)
    }

    fun getStatusText(mContext: Context, downloadTask: DownloadTask): String {
        // Any status not listed here maps to an empty string.
        return when (downloadTask.downloadTaskStatus) {
            DownloadTaskStatus.Waiting -> mContext.getString(R.string.q_waiting)
            DownloadTaskStatus.Preparing -> mContext.getString(R.string.q_preparing)
            DownloadTaskStatus.Downloading -> mContext.getString(R.string.q_downloading)
            DownloadTaskStatus.Success -> mContext.getString(R.string.q_download_complete)
            DownloadTaskStatus.Stop -> mContext.getString(R.string.q_paused)
            DownloadTaskStatus.Failed -> mContext.getString(R.string.q_failed)
            else -> ""
        }
    }

    fun startServiceSafely(mContext: Context, intent: Intent) {
        // Any exception from startService is printed and swallowed, so the caller gets no signal
        // that the service did not start.
        try {
            mContext.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inserts (index) before the first dot and recurses with index + 1 until it finds a free name.
     * For example, if a.tar.gz and a(1).tar.gz both exist, the result is a(2).tar.gz. A name
     * starting with a dot, such as .cfg, gives .cfg(1).
     */
    fun getUniqueFile(defaultFile: File, index: Int = 1): File {
        val filename = defaultFile.name
        if (FileUtils.exists(defaultFile)) {
            val pos = filename.indexOf(".")
            val name = if (pos > 0)
                "${filename.subSequence(0, pos)}($index)${filename.substring(pos)}"
            else
                "$filename($index)"
            val file = File(defaultFile.parent, name)
            return if (FileUtils.exists(file)) getUniqueFile(defaultFile, index + 1) else file
        }
        return defaultFile
    }

    fun createAppSettingsIntent(mContext: Context): Intent {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS

        val uri = Uri.parse("package:${mContext.packageName}")
        intent.data = uri
        return intent
    }

    fun isDownloadServiceRunning(mContext: Context): Boolean {
        return try {
            val serviceName = DownloadService::class.java.name
            ((mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(99)
                    as ArrayList<ActivityManager.RunningServiceInfo>).any {
                // The service only counts if it is running in the foreground. Any exception,
                // including from the list cast, reports false.
                it.service.className == serviceName && it.foreground
            }
        } catch (e: Exception) {
            false
        }
    }

    fun percent(current: Long, total: Long): Int {
        // Returns 0 when total is zero or negative, or when current exceeds total. For example,
        // 250 of 1000 gives 25, and 999 of 1000 truncates 99.9 to 99.
        return if (total > 0 && current <= total) ((1.0f * current / total) * 100).toInt() else 0
    }
}
