/*
 * Queued job that turns an app digest, passed in as JSON, into a started download. onAdded records
 * the digest in DigestPrefs and broadcasts a start event. onRun fetches the full app detail and
 * builds a DownloadTaskBundle; if the bundle is available, it starts the download, clears the
 * digest and broadcasts success. When the job is cancelled, onCancel clears the digest and
 * broadcasts failure. shouldReRunOnThrowable retries only for network errors.
 */
package com.brilatia.arya.ui.misc.download

import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.ok.AppMarketRepository
import com.synetix.components.appmarket.ok.error.NetworkException
import com.brilatia.arya.app.App
import com.brilatia.arya.model.prefs.DigestPrefs
import com.brilatia.arya.ui.receiver.TorrentActions
import com.brilatia.arya.utils.json.AppJsonParser
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import kotlinx.coroutines.runBlocking

/**
 * Every job has priority DownloadConfig.jobPriority (500), waits for an unmetered network and shares
 * the group "Torrent-Asset-Group".
 */
class TorrentAssetJob(private val appDigestJson: String) :
    Job( Params( DownloadConfig.jobPriority ).requireNetwork().requireUnmeteredNetwork().groupBy(  "Torrent-Asset-Group" ) ) {

    /**
     * The JSON is parsed again in each callback, so only the string has to be stored; if parsing
     * gives null, nothing is recorded or broadcast.
     */
    override fun onAdded() {
        val appDigest: AppDigest? = AppJsonParser.parseAppBean(appDigestJson)
        appDigest?.let {
            DigestPrefs.getInstance().putDigest(it)
            TorrentActions.sendStart(App.mContext, it)
        }
    }

    override fun onRun() {
        val digest: AppDigest? = AppJsonParser.parseAppBean(appDigestJson)
        if (digest != null) {
            // Blocks the job thread so that thrown errors reach shouldReRunOnThrowable
            runBlocking<Unit> {
                try {
                    // A suspend call; runBlocking lets it run on the job's own thread.
                    val appDetail: AppDetail = AppMarketRepository.getAppDetailAsync(App.mContext, digest)
                    val appDigest = appDetail.appDigest
                    if (appDigest != null) {
                        appDetail.apkAsset?.let {
                            val taskBundle = DownloadTaskBundle(
                                appDigest,
                                it,
                                DownloadTaskInfo.fromAppDetail(appDetail),
                                appDetail.developer
                            )

                            if (taskBundle.isAvailable()) {
                                DownloadManagerHelper.startDownload(App.mContext, taskBundle)

                                // Removes the entry by the queued digest's versionId, the same key
                                // that onCancel uses.
                                DigestPrefs.getInstance().removeDigest(digest.versionId)
                                TorrentActions.sendSuccess(App.mContext, digest)
                            } else {
                                // This is a Throwable and not an Exception, so the catch below
                                // does not take it. It reaches shouldReRunOnThrowable, which
                                // returns CANCEL, so onCancel sends the failure broadcast.
                                throw Throwable(
                                    "Torrent is not Available! ${appDetail.appName} ${appDetail.versionName}"
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    if (e is NetworkException) {
                        // Turns network failures into the retry marker. Other exceptions are only
                        // printed, and onRun then returns normally.
                        throw DownloadJobManager.RetryThrowable()
                    } else {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        val appDigest: AppDigest? = AppJsonParser.parseAppBean(appDigestJson)
        appDigest?.let {
            DigestPrefs.getInstance().removeDigest(it.versionId)
            TorrentActions.sendFailed(App.mContext, it)
        }
    }

    override fun shouldReRunOnThrowable(
        throwable: Throwable,
        runCount: Int,
        maxRunCount: Int
    ): RetryConstraint {
        // runCount counts runs so far, so failures on runs 1 and 2 are retried and a failure on
        // run 3 cancels. That gives at most three runs. Any other throwable cancels at once.
        return if (throwable is DownloadJobManager.RetryThrowable && runCount < 3) {
            RetryConstraint.RETRY
        } else {
            RetryConstraint.CANCEL
        }
    }
}
