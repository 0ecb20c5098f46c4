/*
 * Checks the app market for updates to installed apps in the background, keeps the result in the
 * shared UpdateManager singleton and can post a notification for it. checkUpdates decides whether
 * a check may start and launches a coroutine that calls performUpdateCheck. That method sets
 * Success and stores sorted results only when the market returns data. The coroutine's finally
 * block then trims the stored list, notifies, clears the busy flag and broadcasts completion. The
 * isChecking flag, guarded by lock, keeps two checks from overlapping.
 */
package com.brilatia.arya.ui.service.presenter

import android.content.Context
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.synetix.components.appmarket.core.misc.InstalledPackage
import com.synetix.components.appmarket.core.model.AppUpdate
import com.synetix.components.appmarket.ok.AppMarketRepository
import com.synetix.components.appmarket.ok.error.NetworkException
import com.brilatia.arya.R
import com.brilatia.arya.model.prefs.UpdatePrefs
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.ui.misc.navigation.MainIntentFactory
import com.brilatia.arya.ui.misc.notify.NotificationConfig
import com.brilatia.arya.ui.misc.notify.NotificationHelper
import com.brilatia.arya.ui.misc.startup.AppLogger
import com.brilatia.arya.ui.misc.update.UpdateManager
import com.brilatia.arya.ui.misc.update.UpdateManager.Status
import com.brilatia.arya.ui.receiver.InstallCompleteReceivers
import com.brilatia.arya.ui.service.view.AppUpdateServiceView
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class UpdateCheckPresenter(val logTag: String) : BasePresenter<AppUpdateServiceView>() {

    private val lock by lazy { Object() }

    /**
     * True from the moment a check is accepted until its coroutine's finally block resets it. It
     * is only touched inside synchronized(lock).
     */
    private var isChecking = false

    fun checkUpdates(mContext: Context, isCheckTime: Boolean, isShowNotify: Boolean) {
        // These early exits leave UpdateManager status untouched and send no completion broadcast.
        if (!isViewAttached()) {
            return
        }
        if (!AppInstallManager.isScanDone) {
            return
        }
        // The check and the set happen in one locked block, so of two concurrent callers only one
        // can start a check.
        synchronized(lock) {
            if (isChecking) {
                return
            }
            // Taken here, before the coroutine starts, so a second call made meanwhile returns
            isChecking = true
        }
        // The coroutine is not tied to the view, so it runs through to its finally block even if
        // the view detaches meanwhile.
        GlobalScope.launch {
            try {
                synchronized(lock) {
                    isChecking = true
                }
                AppLogger.logWithTag(logTag, "start isCheckTime $isCheckTime")
                UpdateManager.instance.status = Status.Ing
                UpdateManager.instance.exception = null
                performUpdateCheck(mContext, isCheckTime, isShowNotify)
                // An early return from performUpdateCheck (throttled, no enabled apps, or null
                // data) leaves status at Ing, which is turned into BreakOff here.
                if (UpdateManager.instance.status == Status.Ing) {
                    UpdateManager.instance.status = Status.BreakOff
                }
            } catch (e: Exception) {
                e.printStackTrace()
                UpdateManager.instance.status = Status.Failed
                UpdateManager.instance.exception = e
            } finally {
                // Runs after success, early return and failure alike. After a failure the list
                // still holds the previous check's results, which are filtered again against the
                // current install state.
                val updates = UpdateManager.instance.updates
                val filteredUpdates = filterInstalledUpdates(updates)
                updates.clear()
                updates.addAll(filteredUpdates)

                if (isShowNotify && updates.isNotEmpty()) {
                    showUpdateNotification(mContext, updates)
                }
                synchronized(lock) {
                    isChecking = false
                }
                InstallCompleteReceivers.sendComplete(mContext)
                AppLogger.logWithTag(logTag, "end status ${UpdateManager.instance.status} ${UpdateManager.instance.updates.size} isShowNotify $isShowNotify")
            }
        }
    }

    private suspend fun performUpdateCheck(context: Context, isCheckTime: Boolean, isShowNotify: Boolean) {
        if (!NetworkUtils.instance.isConnected()) {
            throw NetworkException("Network not connected!")
        }

        if (isCheckTime) {
            val lastUpdateTime = UpdatePrefs.instance.lastUpdateTime
            // 1000*60*60 ms is one hour. If the last successful check was 30 minutes ago, this
            // returns and the final status is BreakOff.
            if (System.currentTimeMillis() - lastUpdateTime < 1000 * 60 * 60) {
                return
            }
        }

        // Only enabled apps are sent to the market, so disabled apps never get updates listed.
        val installedApps = AppInstallManager.instance.installedAppList
            .filter { it.isEnabled }
        if (installedApps.isEmpty()) {
            return
        }
        val installedPackages = ArrayList<InstalledPackage>().apply {
            installedApps.forEach { app ->
                add(InstalledPackage(app.packageName, app.versionCode, app.systemApp, app.signatureList))
            }
        }
        // The comparator's parameters are swapped, so updates are ordered by updateTime
        // descending. For example, times 5 and 9 come out as 9, 5.
        val resp = withContext(Dispatchers.IO) {
            // Newest updates first
            AppMarketRepository.updateAppsAsync(context, installedPackages, 1).data
                ?.sortedWith { o2, o1 ->
                    return@sortedWith compareValues(o1.updateTime, o2.updateTime)
                }
        }
        // Null data keeps the previous list and timestamp.
        if (resp != null) {
            val updates = UpdateManager.instance.updates

            updates.clear()
            updates.addAll(resp)

            // The timestamp advances only on a successful response, so the one-hour throttle
            // counts from the last success.
            UpdatePrefs.instance.lastUpdateTime = Date().time
            UpdateManager.instance.status = Status.Success
        }
    }

    private fun showUpdateNotification(context: Context, updates: ArrayList<AppUpdate>) {
        val names = filterNewApps(updates)
        if (names.isEmpty()) {
            return
        }
        val pendingIntent = IntentUtils.instance.createPendingIntent(context, MainIntentFactory.getUpdateIntent(context))
        // Using a fixed id makes each new notification replace the previous one, and
        // setOnlyAlertOnce stops a replacement from sounding again.
        val notificationId = NotificationConfig.getLocalAppsUpdateNotifyId()
        val notificationManager = NotificationHelper.notificationManager
        val builder = NotificationCompat.Builder(context, NotificationConfig.channelId)
            .setSmallIcon(R.drawable.ic_updated_status)
            .setLargeIcon(NotificationHelper.cachedAppIcon)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .setLargeIcon(NotificationHelper.cachedAppIcon)

        // The count is the number of non-ignored entries. Three such updates give a count of 3 and
        // the text "A,B,C".
        builder.setContentTitle(context.getString(R.string.count_new_update_is_available, names.size))
        val text = TextUtils.join(",", names)
        builder.setContentText(text)

        val notification = builder.build()
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Skips entries without appDigest and those whose versionId is a key in ignoredAppsMap. A null
     * label still counts, as an empty string.
     */
    private fun filterNewApps(updates: ArrayList<AppUpdate>): List<String> {
        val list = ArrayList<String>()
        val ignoredAppsMap = UpdatePrefs.instance.ignoredAppsMap
        for (update in updates) {
            val appDigest = update.appDigest ?: continue
            if (ignoredAppsMap.containsKey(appDigest.versionId)) {
                continue
            }
            list.add(update.label.orEmpty())
        }
        return list
    }

    /**
     * Keeps an update only if its package is installed and no installed entry has that package at
     * the update's versionCode. For example, with com.x installed at version 10, an update to 12
     * is kept; once version 12 is installed it is dropped. Entries without appDigest are dropped,
     * and the early return hands back the input list itself.
     */
    private fun filterInstalledUpdates(updates: ArrayList<AppUpdate>): ArrayList<AppUpdate> {
        if (!AppInstallManager.isScanDone || updates.isEmpty()) {
            return updates
        }
        val list = ArrayList<AppUpdate>()
        for (update in updates) {
            val appDigest = update.appDigest ?: continue
            val isInstalled = AppInstallManager.instance
                .findAppByPackageName(appDigest.packageName) != null
            val isExist = AppInstallManager.instance
                .findAppByPackageAndVersion(appDigest.packageName, appDigest.versionCode) != null
            if (!isInstalled || isExist) {
                continue
            }
            list.add(update)
        }
        return list
    }
}
