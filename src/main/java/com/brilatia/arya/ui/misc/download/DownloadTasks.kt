/*
 * Queues app downloads as background jobs after a series of gate checks, and re-queues the digests
 * kept in DigestPrefs. enqueueDownload runs in the top activity's scope, so nothing happens when
 * that scope is null. It stops early on an empty version id or package name, a stopped downloader
 * service, an already-stored digest, missing download permission (after showing the storage
 * prompt) or a refused mobile connection. Otherwise it hands a TorrentAssetJob built from the
 * digest's JSON to DownloadJobManager. resumePendingDownloads walks the stored digest map on the
 * IO dispatcher and calls enqueueDownload for each entry with the stored-digest check turned off.
 */
package com.brilatia.arya.ui.misc.download

import android.content.Context
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.utils.PermissionDialogs
import com.brilatia.arya.app.appDigestToJson
import com.brilatia.arya.model.prefs.DigestPrefs
import com.brilatia.arya.ui.misc.ActivityStackManager
import com.brilatia.arya.ui.misc.setting.Settings
import com.brilatia.arya.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DownloadTasks {
    fun enqueueDownload(mContext: Context, appDigest: AppDigest, isCheckExists: Boolean = true) {
        ActivityStackManager.getInstance().getTopScope()?.launch {
            if (appDigest.versionId.isEmpty() || appDigest.packageName.isEmpty()) {
                return@launch
            }

            if (!UltraDownloader.isServiceRunning()) {
                return@launch
            }

            // Skip digests that are already stored
            if (isCheckExists && DigestPrefs.getInstance().hasDigest(appDigest.versionId)) {
                return@launch
            }

            val allowDownload = UltraDownloader.checkAllowDownload(mContext)
            if (!allowDownload) {
                PermissionDialogs.checkStoragePermission(mContext, false)
                return@launch
            }

            val isAllNetworksAllowed =
                Settings.getInstance().downloadNetworkOption == Settings.DownloadNetworkOption.All
            // On a mobile connection the download goes on only if checkMobileNetworkAllowed
            // returns true; that call is told whether the network setting allows all networks.
            if (NetworkUtils.isMobileConnected() && !PermissionDialogs.checkMobileNetworkAllowed(
                    mContext,
                    isAllNetworksAllowed
                )
            ) {
                return@launch
            }

            DownloadJobManager.getInstance().addJobInBackground(
                TorrentAssetJob(appDigestToJson(appDigest))
            )
        }
    }

    fun resumePendingDownloads(mContext: Context) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // Re-queue the stored digests; each stays stored until its job starts the download
                // or is cancelled, so one that cannot be queued now is tried again next time
                val digestMap = DigestPrefs.getInstance().digestMap
                if (digestMap.isNotEmpty()) {
                    for (entry in digestMap) {
                        val appDigest = entry.value
                        // false is required here because every digest in this loop comes from
                        // DigestPrefs, so the stored-digest check would drop all of them.
                        enqueueDownload(mContext, appDigest, false)
                    }
                }
            }
        }
    }
}
