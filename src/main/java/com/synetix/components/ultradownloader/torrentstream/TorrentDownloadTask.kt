/*
 * Runs one torrent download for a task, from looking up its asset to handing the torrent to a
 * jlibtorrent session. The start method does the work in a coroutine on the main thread, hopping
 * to the IO dispatcher only to get the torrent bytes, and reports every outcome through the
 * DownloadEventListener. The stop, delete and resume methods act on the same task from outside,
 * and the streaming and stopped flags they set are read back at checkpoints inside start. The
 * detach method ends the session that start created and removes the task from
 * TorrentStreamRegistry.
 */
package com.synetix.components.ultradownloader.torrentstream

import android.content.Context
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.misc.DelayState
import com.synetix.components.ultradownloader.misc.DirectoryModifyException
import com.synetix.components.ultradownloader.misc.DownloadEventListener
import com.synetix.components.ultradownloader.misc.NetWorkException
import com.synetix.components.ultradownloader.misc.OtherException
import com.synetix.components.ultradownloader.misc.TorrentInfoException
import com.synetix.components.ultradownloader.services.DownloadTaskManager
import com.synetix.components.ultradownloader.utils.NetworkUtils
import com.synetix.components.ultradownloader.utils.StorageUtils
import com.frostwire.jlibtorrent.Pair
import com.frostwire.jlibtorrent.Priority
import com.frostwire.jlibtorrent.SessionManager
import com.frostwire.jlibtorrent.TorrentInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TorrentDownloadTask(
    private val mContext: Context,
    private val taskId: String,
    private val torrentListener: DownloadEventListener
) {
    private var torrent: Torrent? = null
    private var session: SessionManager? = null
    private var savePath: String? = null

    /**
     * Attempt number passed to onRetryConnection; downloadBytes raises it and start resets it to 1
     * before each fetch.
     */
    private var retryCount = 1
    /**
     * True from the point start accepts a run until it ends, fails or is stopped; a second start
     * while it is true clears it instead of starting again.
     */
    private var streaming: Boolean = false

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; everything launched here
     * runs on the main dispatcher.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    /**
     * Set by stop and delete, cleared by start; start checks it between steps and then reports
     * onStreamStopped.
     */
    private var stopped = false
    private var cancelled = false

    val isStreaming: Boolean
        get() = streaming

    /**
     * The handle is cleared by detach, so a detached task reads as not ready.
     */
    val isReady: Boolean
        get() = torrent?.getHandle() != null

    fun start() {
        // The task and path are read before the coroutine runs; missing values are reported as
        // OtherException inside it.
        val downloadTask = DownloadTaskManager.getInstance().findTask(taskId)
        val downloadAsset = downloadTask?.getDownloadAsset()
        this.savePath = downloadTask?.absolutePath

        scope.launch {

            try {
                if (downloadTask == null || downloadAsset == null || savePath == null) {
                    torrentListener.onError(taskId, OtherException())
                    return@launch
                }

                val torrentUrl = downloadAsset.getTorrentUrl()
                // A start during an active run works as a toggle: it clears the flag and returns,
                // and the running pass then skips the final session.download call.
                if (streaming) {
                    streaming = false
                    return@launch
                }
                streaming = true
                stopped = false
                cancelled = false
                // An already completed asset is reported as expired without touching the network
                // or the file.
                if (downloadAsset.isCompleted()) {
                    streaming = false
                    torrentListener.onAssetsExpire(taskId)
                    return@launch
                }
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    streaming = false
                    torrentListener.onError(taskId, NetWorkException())
                    return@launch
                }
                // savePath was checked for null above.
                val downloadFile = File(savePath!!)
                // Only an existing regular file is removed, and only before onStart is reported.
                if (downloadTask.isOverwrite() && StorageUtils.exists(downloadFile) && downloadFile.isFile) {
                    StorageUtils.deleteRecursively(downloadFile)
                }
                torrentListener.onStart(taskId)
                val saveDir = StorageUtils.ensureDirectory(downloadFile.parentFile)

                if (saveDir == null || !saveDir.isDirectory || !StorageUtils.exists(saveDir)) {
                    streaming = false
                    torrentListener.onError(taskId, DirectoryModifyException())
                    return@launch
                }
                // Stop and cancel are rechecked after every step that can suspend or take time: a
                // stop reports stopped, a cancel returns silently.
                if (stopped) {
                    streaming = false
                    torrentListener.onStreamStopped(taskId)
                    return@launch
                }
                if (cancelled) {
                    streaming = false
                    return@launch
                }
                var torrentInfo: TorrentInfo? = null
                var torrentByteArray: ByteArray? = null
                var isNetWork = false
                // Bytes stored on the task are used first; isNetWork records whether they had to
                // be fetched, and onData receives that flag.
                withContext(Dispatchers.IO) {
                    torrentByteArray = downloadTask.getTorrentByteArray()
                    // If the asset became completed meanwhile, torrentInfo stays null and the run
                    // ends with TorrentInfoException below.
                    if (!downloadAsset.isCompleted()) {
                        if (torrentByteArray == null) {
                            isNetWork = true
                            // The counter restarts for each fetch: a fetch that fails every time
                            // reports retries 1, 2 and 3, then throws at 4, and the catch below
                            // turns that into onError.
                            retryCount = 1
                            torrentByteArray = downloadBytes(torrentUrl)
                        }
                        torrentByteArray?.let {
                            torrentInfo = TorrentHelper.parseTorrentInfo(it)
                        }
                    }
                }
                if (stopped) {
                    streaming = false
                    torrentListener.onStreamStopped(taskId)
                    return@launch
                }
                if (cancelled) {
                    streaming = false
                    return@launch
                }
                if (torrentInfo == null || torrentByteArray == null) {
                    streaming = false
                    torrentListener.onError(taskId, TorrentInfoException())
                    return@launch
                }
                // Each run gets a new session, which detach later stops.
                session = TorrentHelper.createSession()
                // onData is called before any seeds or trackers are added to torrentInfo.
                torrentListener.onData(taskId, torrentByteArray!!, isNetWork)
                torrent = Torrent(session!!, taskId = taskId, torrentListener = torrentListener)
                torrent?.setFilePath(savePath)
                session!!.removeListener(torrent)
                session!!.addListener(torrent)

                val baseReferer = UltraDownloader.configOption.getReferer()
                val urls = downloadAsset.getUrls() ?: arrayListOf()
                val httpSeeds = downloadAsset.getHttpSeed() ?: ""
                // The urls take precedence; web seeds with referers are used only when no urls
                // are given.
                if (urls.isNotEmpty()) {
                    urls.forEach {
                        torrentInfo?.addUrlSeed(it)
                    }
                } else {
                    if (httpSeeds.isNotEmpty()) {
                        val refererCount = downloadAsset.getRefererCount()
                        for (i in 0 until refererCount) {
                            // The referer is plain string concatenation. With a refererCount of 3,
                            // the same httpSeeds address is added three times, with referer
                            // base+"1", base+"2" and base+"3".
                            val referer = baseReferer + (i + 1)
                            val extra = arrayListOf(
                                Pair(
                                    "referer",
                                    referer
                                )
                            )
                            torrentInfo?.addUrlSeed(httpSeeds, "", extra)
                        }
                    }
                }

                val trackers = downloadAsset.getTrackers() ?: arrayListOf()
                if (trackers.isNotEmpty()) {
                    trackers.forEach {
                        torrentInfo?.addTracker(it)
                    }
                }

                // torrentInfo was checked for null above.
                val fileStorage = torrentInfo!!.files()
                // Only the first file is downloaded: a torrent with 3 files gets [NORMAL, IGNORE,
                // IGNORE]. A torrent with no files throws on the index and ends in onError.
                val priorities = Priority.array(Priority.IGNORE, fileStorage.numFiles())
                priorities[0] = Priority.NORMAL
                // Renaming file 0 to the target name makes it land at savePath inside saveDir.
                fileStorage.renameFile(0, downloadFile.name)
                TorrentHelper.enforceDelay(DelayState.START)
                torrentListener.onTorrentConfig(taskId)
                if (stopped) {
                    streaming = false
                    torrentListener.onStreamStopped(taskId)
                    return@launch
                }
                if (cancelled) {
                    streaming = false
                    return@launch
                }
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    streaming = false
                    torrentListener.onError(taskId, NetWorkException())
                    return@launch
                }
                // stop, delete or a toggling start during the steps above clears streaming, so the
                // session is then never told to download.
                if (streaming) {
                    session!!.download(torrentInfo!!, saveDir, null, priorities, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                torrentListener.onError(taskId, e)
                streaming = false
            }
        }
    }


    // Retries the fetch while streaming, reporting each attempt; gives up after the third.
    private fun downloadBytes(url: String): ByteArray? {
        // Returns null without retrying once streaming is false, so a stop during retries ends the
        // fetch.
        var bytes: ByteArray? = null

        try {
            bytes = TorrentHelper.fetchTorrentBytes(url)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (t: Throwable) {
            // Throwables that are not Exceptions retry here, and a successful recursive result
            // skips the null retry after it.
            if (streaming) {
                torrentListener.onRetryConnection(taskId, retryCount)
                retryCount++
                if (retryCount > 3) throw TorrentInfoException()
                // Each retry is a recursive call sharing retryCount, so the depth is bounded by
                // the limit of three.
                bytes = downloadBytes(url)
            }
        }

        if (streaming && bytes == null) {
            torrentListener.onRetryConnection(taskId, retryCount)
            retryCount++
            if (retryCount > 3) throw TorrentInfoException()
            bytes = downloadBytes(url)
        }

        return bytes
    }


    /**
     * force is passed unchanged to Torrent.pause.
     */
    fun stop(force: Boolean) {
        stopped = true
        streaming = false
        // With no torrent yet, the stop is reported directly.
        torrent?.pause(force) ?: torrentListener.onStreamStopped(taskId)
    }

    /**
     * Work runs on the scope, so it follows any earlier launches queued on the main thread.
     */
    fun delete(isDeleteFile: Boolean) {
        stopped = true
        streaming = false
        scope.launch {
            // Torrent.delete is used only in the DownloadIng or Success state. In any other state,
            // or with no torrent, the file at savePath is removed directly if asked.
            torrent?.state?.let { state ->
                when (state) {
                    Torrent.State.DownloadIng, Torrent.State.Success -> {
                        torrent?.delete(isDeleteFile)
                        return@launch
                    }

                    else -> {

                    }
                }
            }
            // savePath stays null if start never ran.
            if (isDeleteFile) StorageUtils.deleteFileAt(savePath)
        }
    }


    /**
     * The registry entry is removed first; the handle is then cleared before it is removed from
     * the session, so isReady turns false.
     */
    fun detach() {
        scope.launch {
            TorrentStreamRegistry.getInstance().remove(taskId)
            val handle = torrent?.getHandle()
            torrent?.setHandle(null)
            torrent.let {
                if (handle != null) session?.remove(handle)
            }
            // The torrent listener is removed before the session stops.
            session?.removeListener(torrent)
            // Each start makes its own session, so it ends with its torrent.
            session?.stop()
        }
    }

    /**
     * Does nothing if start has not yet created a torrent.
     */
    fun resume() {
        scope.launch {
            torrent?.resume()
        }
    }

    companion object
}
