/*
 * Tracks one jlibtorrent download for a task id and turns session alerts into state changes and
 * listener callbacks. The session delivers alerts to alert(), which drops most types while
 * ignoreAlerts is set and passes the rest to private handlers. Progress flows from STATS and
 * TORRENT_FINISHED alerts through updateProgress, buildStreamStatus and calculateSpeed, which
 * share downloadedBytes, the speed baseline and the throttle timestamp. pause, resume and delete
 * set the ignore flag synchronously, then act on the handle from a main-thread scope. Finished and
 * error alerts also detach the stream entry found in TorrentStreamRegistry under the same taskId.
 */
package com.synetix.components.ultradownloader.torrentstream

import com.synetix.components.ultradownloader.misc.DelayState
import com.synetix.components.ultradownloader.misc.DownloadEventListener
import com.synetix.components.ultradownloader.utils.NetworkUtils
import com.synetix.components.ultradownloader.utils.StorageUtils
import com.frostwire.jlibtorrent.AlertListener
import com.frostwire.jlibtorrent.SessionManager
import com.frostwire.jlibtorrent.TorrentHandle
import com.frostwire.jlibtorrent.alerts.AddTorrentAlert
import com.frostwire.jlibtorrent.alerts.Alert
import com.frostwire.jlibtorrent.alerts.AlertType
import com.frostwire.jlibtorrent.alerts.StatsAlert
import com.frostwire.jlibtorrent.alerts.TorrentErrorAlert
import com.frostwire.jlibtorrent.alerts.TorrentFinishedAlert
import com.frostwire.jlibtorrent.alerts.TorrentPausedAlert
import com.frostwire.jlibtorrent.alerts.TorrentResumedAlert

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subscribes to exactly the six alert types listed in types(), so the else branch in alert() only
 * matters if that list grows.
 */
class Torrent(
    private val sessionManager: SessionManager,
    private val taskId: String,
    private val torrentListener: DownloadEventListener
) : AlertListener {


    /**
     * Every listener callback, and the handle calls made by resume, pause and delete, run on the
     * main dispatcher through this scope with its own Job.
     */
    private val mainScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Main + Job())
    }

    var state: State = State.Paused
        private set

    private var handle: TorrentHandle? = null
    /**
     * Never reset in this class, so onError reaches the listener at most once per instance.
     */
    private var errorReported: Boolean = false
    /**
     * Decides whether a later TORRENT_PAUSED alert reports onStreamStopped; delete clears it so
     * its own pause stays silent.
     */
    private var pauseRequested: Boolean = false
    /**
     * Set by pause and delete; cleared by resume, markDownloading and updateProgress. While set,
     * every alert except TORRENT_PAUSED returns early.
     */
    private var ignoreAlerts: Boolean = false
    private var progressPercent = 0f
    /**
     * A value of -1 means no byte count yet; markDownloading turns a negative value into a
     * startBytes of 0.
     */
    private var downloadedBytes = -1L
    /**
     * The speed baseline; -1 means unset, and buildStreamStatus fills it in at the first positive
     * byte count.
     */
    private var speedStartTime = -1L


    private var speedStartBytes = -1L
    private var lastUpdateTime = 0L
    /**
     * True only while a TORRENT_FINISHED alert is being handled, which lets that last reading skip
     * the one-second throttle.
     */
    private var finished = false
    private var startBytes = 0L
    private var filePath: String? = null

    fun setHandle(handle: TorrentHandle?) {
        this.handle = handle
    }

    fun getHandle(): TorrentHandle? {
        return handle
    }

    fun setFilePath(filePath: String?) {
        this.filePath = filePath
    }

    override fun types(): IntArray {
        return intArrayOf(
            AlertType.STATS.swig(),
            AlertType.ADD_TORRENT.swig(),
            AlertType.TORRENT_ERROR.swig(),
            AlertType.TORRENT_PAUSED.swig(),
            AlertType.TORRENT_RESUMED.swig(),
            AlertType.TORRENT_FINISHED.swig()
        )
    }

    override fun alert(alert: Alert<*>) {
        // Reset on every alert, so a stale true cannot bypass the throttle for a later STATS
        // alert.
        finished = false

        when (alert.type()) {
            AlertType.ADD_TORRENT -> {
                if (ignoreAlerts) return
                if (alert is AddTorrentAlert) {
                    onTorrentAdded(alert)
                }
            }

            AlertType.STATS -> {
                if (ignoreAlerts) return
                if (alert is StatsAlert) {
                    updateProgress()
                }
            }

            AlertType.TORRENT_FINISHED -> {
                finished = true
                if (ignoreAlerts) return
                if (alert is TorrentFinishedAlert) {
                    // The last reading goes out before Success, past the once-a-second limit.
                    updateProgress()
                    handleSuccess()
                }
                // Detach still runs if the instance check fails, but not when the alert was
                // ignored, because the early return skips it.
                val manager = TorrentStreamRegistry.getInstance().getTorrentStream(taskId)
                manager?.detach()
            }

            AlertType.TORRENT_ERROR -> {
                if (ignoreAlerts) return
                if (alert is TorrentErrorAlert) {
                    onTorrentError(alert)
                }
                val manager = TorrentStreamRegistry.getInstance().getTorrentStream(taskId)
                manager?.detach()
            }

            // Not gated by ignoreAlerts, so the pause issued from pause() or delete() still moves
            // state to Paused.
            AlertType.TORRENT_PAUSED -> {
                if (alert is TorrentPausedAlert) {
                    onTorrentPaused(alert)
                }
            }

            AlertType.TORRENT_RESUMED -> {
                if (ignoreAlerts) return
                if (alert is TorrentResumedAlert) {
                    onTorrentResumed(alert)
                }
            }

            else -> {}
        }
    }

    fun resume() {
        ignoreAlerts = false
        // The baseline is reset after resuming, so speed is measured only over bytes gained from
        // this point on.
        mainScope.launch {
            handle?.resume()
            speedStartTime = System.currentTimeMillis()
            speedStartBytes = downloadedBytes
        }
    }

    fun pause(pauseRequested: Boolean) {
        this.pauseRequested = pauseRequested
        // The flag is set before the launched pause runs, so STATS alerts that arrive in between
        // are dropped.
        ignoreAlerts = true
        mainScope.launch {
            handle?.pause()
        }
    }

    /**
     * Pauses the handle, waits one second on the IO dispatcher, then removes the file at filePath
     * only when isDeleteFile is true.
     */
    fun delete(isDeleteFile: Boolean) {
        pauseRequested = false
        ignoreAlerts = true
        mainScope.launch {
            TorrentHelper.enforceDelay(DelayState.Stop)
            handle?.pause()
            withContext(Dispatchers.IO) {
                delay(1000)
            }
            if (isDeleteFile) {
                StorageUtils.deleteFileAt(filePath)
            }
        }
    }

    private fun markDownloading() {
        // Repeated add alerts, or one after Success, leave the baseline and timestamp untouched.
        if (state != State.Success && state != State.DownloadIng) {
            ignoreAlerts = false
            state = State.DownloadIng
            lastUpdateTime = System.currentTimeMillis()
            speedStartTime = -1
            speedStartBytes = -1
            startBytes = if (downloadedBytes < 0) 0 else downloadedBytes
            handle?.resume()
        }
    }

    private fun handleSuccess() {
        if (state != State.Success) {
            state = State.Success
            mainScope.launch {
                torrentListener.onFinish(taskId)
            }
        }
    }

    private fun onTorrentError(alert: TorrentErrorAlert) {
        if (!errorReported) {
            errorReported = true
            mainScope.launch {
                torrentListener.onError(taskId, Exception(alert.message()))
            }
        }
    }

    /**
     * Keeps downloadedBytes monotonic: the first file's progress wins when it is larger, and the
     * all-time download total is used while file progress is zero. Example: fileProgress()[0] is
     * 0, allTimeDownload is 500 and downloadedBytes is -1, so downloadedBytes becomes 500.
     */
    private fun updateProgress() {
        if (handle == null || state == State.Success) return
        ignoreAlerts = false
        state = State.DownloadIng
        handle?.let { h ->
            val totalSize = h.status().totalWanted()
            val progressSize = h.fileProgress()[0]
            val allTimeDownloaded = h.status().allTimeDownload()

            if (progressSize <= 0 && allTimeDownloaded > downloadedBytes) {
                downloadedBytes = allTimeDownloaded
            } else if (progressSize > downloadedBytes) {
                downloadedBytes = progressSize
            }

            // Stops when nothing has been counted, the wanted size is unknown, or the count
            // exceeds the wanted size.
            if (downloadedBytes <= 0 || totalSize <= 0 || downloadedBytes > totalSize) return

            if (downloadedBytes >= 0 && totalSize > 0 && downloadedBytes <= totalSize) {
                val status = buildStreamStatus(totalSize)
                if (status != null) {
                    mainScope.launch {
                        torrentListener.onStreamProgress(taskId, status)
                        // Checked after onStreamProgress inside the same coroutine, so the last status
                        // is delivered before onFinish is launched.
                        if (downloadedBytes >= totalSize && state != State.Success) {
                            handleSuccess()
                        }
                    }
                }
            }
        }
    }

    private fun buildStreamStatus(totalSize: Long): StreamStatus? {
        val currentTime = System.currentTimeMillis()

        // The first positive count starts the speed clock, so the earliest reading reports speed
        // -1.
        if (speedStartTime <= 0 && downloadedBytes > 0) {
            speedStartTime = currentTime
            speedStartBytes = downloadedBytes
        }

        // Throttled to at most one status per second, and calls inside that window return null,
        // except the reading taken for TORRENT_FINISHED. For example, 25 of 200 bytes gives 12.5
        // percent.
        if (finished || currentTime - lastUpdateTime >= 1000) {
            lastUpdateTime = currentTime

            // Computed in double precision to avoid integer division; 25 of 200 bytes gives 12.5.
            progressPercent = (downloadedBytes.toDouble() / totalSize.toDouble() * 100).toFloat()

            val speed = calculateSpeed()
            val formattedSpeed = NetworkUtils.formatSpeed(speed)

            val status = StreamStatus(
                progress = progressPercent,
                totalDownload = downloadedBytes,
                totalSize = totalSize,
                speedSize = speed,
                speedStr = formattedSpeed
            )

            startBytes = downloadedBytes
            return status
        }
        return null
    }

    /**
     * Calculate download speed.
     */
    private fun calculateSpeed(): Long {
        // Returns -1 when the baseline is unset or less than one whole second has passed. Elapsed
        // seconds are truncated: a baseline of 1000 bytes, then 8000 bytes 3.5 seconds later,
        // gives 7000 / 3 = 2333 bytes per second.
        if (speedStartTime <= 0 || speedStartBytes <= 0) {
            return -1L
        }

        val elapsedTime = System.currentTimeMillis() - speedStartTime
        val elapsedSeconds = elapsedTime / 1000
        if (elapsedSeconds <= 0) return -1L

        val downloadedDuringInterval = downloadedBytes - speedStartBytes
        return downloadedDuringInterval / elapsedSeconds
    }

    private fun onTorrentPaused(alert: TorrentPausedAlert) {
        state = State.Paused
        mainScope.launch {
            if (pauseRequested) {
                torrentListener.onStreamStopped(taskId)
            }
        }
    }

    private fun onTorrentResumed(alert: TorrentResumedAlert) {
        mainScope.launch {
            torrentListener.onStreamResumed(taskId)
        }
    }

    /**
     * Acts only when the registry holds a stream for this taskId and that stream is streaming. The
     * handle is looked up again by info hash before the listener is told and downloading starts.
     */
    private fun onTorrentAdded(alert: AddTorrentAlert) {
        mainScope.launch {
            val manager = TorrentStreamRegistry.getInstance().getTorrentStream(taskId)
            if (manager != null) {
                if (manager.isStreaming) {
                    handle = sessionManager.find(alert.handle().infoHash())
                    TorrentHelper.enforceDelay(DelayState.Added)
                    torrentListener.onTorrentAdded(taskId)
                    markDownloading()
                }
            }
        }
    }


    /**
     * Only Success blocks further progress updates; DownloadIng is set by both markDownloading and
     * updateProgress, and only TORRENT_PAUSED sets Paused.
     */
    enum class State {
        Paused,
        DownloadIng,
        Success
    }
}
