/*
 * Fills in the file name, path, id and hash of new download tasks, picks the oldest waiting task,
 * fetches and decodes torrent metadata, spaces out work per DelayState, and builds a libtorrent
 * session. For metadata, fetchTorrentBytes pulls bytes over HTTP through readStreamBytes, and
 * parseTorrentInfo decodes them. createSession relies on createSettingsPack, which reads
 * UltraDownloader.configOption on every call. The shared state is delayCalculator, which
 * enforceDelay only reads here, and defaultConfig, which is used when no extra config is set.
 */
package com.synetix.components.ultradownloader.torrentstream

import android.webkit.URLUtil
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.misc.DelayState
import com.synetix.components.ultradownloader.misc.DelayTimestamps
import com.synetix.components.ultradownloader.misc.ExtraConfig
import com.synetix.components.ultradownloader.misc.TorrentInfoException
import com.synetix.components.ultradownloader.services.DownloadTaskManager
import com.synetix.components.ultradownloader.utils.StorageUtils
import com.synetix.components.ultradownloader.utils.SystemUtils
import com.frostwire.jlibtorrent.SessionManager
import com.frostwire.jlibtorrent.SessionParams
import com.frostwire.jlibtorrent.SettingsPack
import com.frostwire.jlibtorrent.TorrentInfo
import com.frostwire.jlibtorrent.swig.settings_pack
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object TorrentHelper {
    private val delayCalculator: DelayTimestamps = DelayTimestamps()
    /**
     * Used when configOption.extraConfig is null; because createSettingsPack writes these values
     * last, they replace the hard-coded 60 whole-pieces threshold and the true partial-piece flag
     * set before them.
     */
    private val defaultConfig: ExtraConfig = ExtraConfig(
        maxRequestBytes = 2 * 1024 * 1024,
        prioritizePartialPieces = false,
        initialPickerThreshold = 10000,
        wholePiecesThreshold = 80,
    )

    /**
     * Only a task with an empty id is filled in; a task that already has an id comes back
     * unchanged, so a second call keeps the first result.
     */
    fun prepareDownloadTask(downloadTask: DownloadTask): DownloadTask {
        if (downloadTask.id.isEmpty()) {
            val url = downloadTask.taskRecord?.url ?: ""
            val parentDirectory: File = if (downloadTask.absolutePath.isEmpty()) {
                StorageUtils.getDownloadDirectory()
            } else {
                // A bare name such as "a.mp4" has no parent file, so it also falls back to the
                // default download directory.
                File(downloadTask.absolutePath).parentFile ?: StorageUtils.getDownloadDirectory()
            }
            // The name comes from the first available source: the explicit fileName, then the last
            // segment of absolutePath, then a name guessed from a URL containing a slash, and
            // otherwise the URL's hash code as a decimal string.
            val fileName: String = when {
                downloadTask.fileName.isNotEmpty() -> {
                    downloadTask.fileName
                }

                downloadTask.absolutePath.isNotEmpty() -> {
                    File(downloadTask.absolutePath).name
                }

                url.contains("/") -> {
                    URLUtil.guessFileName(url, null, null)
                }

                else -> {
                    url.hashCode().toString()
                }
            }
            // An unfixed name goes through SystemUtils.getUniqueFile to choose the final file,
            // while a fixed name keeps the exact path.
            val file = if (!downloadTask.isNameFixed()) {
                SystemUtils.getUniqueFile(File(parentDirectory, fileName))
            } else {
                File(parentDirectory, fileName)
            }
            // id and fileHash hold the same Int, hashed from the path plus the token, as in
            // "/dl/a.mp4-tok"; a null record or token becomes the text "null" in the template, so
            // two such tasks with the same path get the same id.
            val fileHash = "${file.absolutePath}-${downloadTask.taskRecord?.token}".hashCode()
            downloadTask.fileName = file.name
            downloadTask.absolutePath = file.absolutePath
            downloadTask.id = fileHash.toString()
            downloadTask.fileHash = fileHash
        }
        return downloadTask
    }

    /**
     * Returns the Waiting task with the earliest createdAt, or null when no task is waiting.
     */
    fun nextWaitingTask(): DownloadTask? {
        return DownloadTaskManager.getInstance().getTasks().filter {
            it.status == DownloadTaskStatus.Waiting
        }.sortedWith(TaskDateComparator()).firstOrNull()
    }

    @Throws(TorrentInfoException::class, IOException::class)
    fun fetchTorrentBytes(torrentUrl: String): ByteArray? {
        var result: ByteArray? = null
        // Only URLs starting with "http" are requested; any other string returns null without
        // network access.
        if (torrentUrl.startsWith("http") || torrentUrl.startsWith("https")) {
            val url = URL(torrentUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            urlConnection.instanceFollowRedirects = true
            urlConnection.connect()
            val inputStream = urlConnection.inputStream
            // HttpURLConnection throws IOException from inputStream for error statuses before this
            // check is reached; a non-error status other than 200 leaves result null.
            if (urlConnection.responseCode == 200) {
                result = readStreamBytes(inputStream)
            }
            inputStream.close()
            urlConnection.disconnect()
        }
        return result
    }

    @Throws(IOException::class)
    fun readStreamBytes(inputStream: InputStream): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var length: Int
        while (inputStream.read(buffer).also { length = it } != -1) {
            outputStream.write(buffer, 0, length)
        }
        return outputStream.toByteArray()
    }

    /**
     * Any failure from bdecode is printed and turned into null, so callers must check for null
     * rather than catch an exception.
     */
    fun parseTorrentInfo(byteArray: ByteArray): TorrentInfo? {
        var result: TorrentInfo? = null
        try {
            result = TorrentInfo.bdecode(byteArray)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }


    /**
     * Both arguments are cast to DownloadTask, so any other element type throws
     * ClassCastException; the order is ascending by creation time in milliseconds.
     */
    class TaskDateComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues(
                (first as DownloadTask).createdAt.time, (second as DownloadTask).createdAt.time
            )
        }
    }

    /**
     * Holds the caller until at least 1000 ms have passed since the time stored for this state,
     * and returns at once when no time is stored (0) or the stored time lies ahead. For example,
     * if the stored time was 300 ms ago, the method sleeps 1000 ms, measures 1300 ms, and returns;
     * it recurses only while the measured gap stays under 1000 ms.
     */
    suspend fun enforceDelay(it: DelayState) {
        val lastT = delayCalculator.timeFor(it)
        if (lastT == 0L || lastT > currentTime()) {
            currentTime()
            return
        }
        val diff = currentTime() - lastT
        if (diff < 1000) {
            // Wait and check again while still inside the one-second window
            if (delayThenNow() - lastT < 1000) {
                enforceDelay(it)
            }
            return
        }
        currentTime()
        return
    }

    private fun currentTime(): Long {
        return System.currentTimeMillis()
    }

    private suspend fun delayThenNow(): Long {
        // The sleep runs on the IO dispatcher, and the wall-clock time is read after it.
        return withContext(Dispatchers.IO) {
            delay(1000)
            suspendCoroutine { continuation ->
                continuation.resume(currentTime())
            }
        }
    }

    /**
     * Each call builds a new SessionManager. If it isn't running, the session starts with these
     * settings; if it is, the settings are applied to it.
     */
    fun createSession(): SessionManager {
        val settings = createSettingsPack()

        val session = SessionManager()

        if (!session.isRunning) {
            session.start(SessionParams(settings))
        } else {
            session.applySettings(settings)
        }

        return session
    }

    private fun createSettingsPack(): SettingsPack {
        val userAgent = UltraDownloader.configOption.userAgent

        val extraConfig = UltraDownloader.configOption.extraConfig ?: defaultConfig

        // A raw swig pack lets keys without SettingsPack setters be written by their enum value.
        val settingsPack = settings_pack()

        /**
         * Listen on all IPv4 and IPv6 interfaces
         */
        settingsPack.set_str(
            settings_pack.string_types.listen_interfaces.swigValue(), "0.0.0.0:0,[::]:0"
        )

        /**
         * No retries on other ports when binding
         */
        settingsPack.set_int(settings_pack.int_types.max_retry_port_bind.swigValue(), 0)

        /**
         * Drop a dead HTTP seed after 20 s
         */
        settingsPack.set_int(settings_pack.int_types.urlseed_timeout.swigValue(), 20)

        /**
         * Retry a failed URL seed after 10 s
         */
        settingsPack.set_int(settings_pack.int_types.urlseed_wait_retry.swigValue(), 10)

        // With an empty user agent, libtorrent's default is kept.
        if (userAgent.isNotEmpty()) {
            settingsPack.set_str(
                settings_pack.string_types.user_agent.swigValue(), userAgent
            )
        }

        /**
         * Limit the size of a single HTTP range request to 2 MiB.
         */
        settingsPack.set_int(
            settings_pack.int_types.urlseed_max_request_bytes.swigValue(),
            2 * 1024 * 1024,
        )

        /**
         * Prioritize partial pieces.
         */
        settingsPack.set_bool(
            settings_pack.bool_types.prioritize_partial_pieces.swigValue(), true
        )

        /**
         * Initial piece picker threshold.
         */
        settingsPack.set_int(
            settings_pack.int_types.initial_picker_threshold.swigValue(), 10000
        )

        /**
         * Whole pieces threshold.
         */
        settingsPack.set_int(settings_pack.int_types.whole_pieces_threshold.swigValue(), 60)

        /**
         * Values from the extra config override the ones above
         */
        settingsPack.set_int(
            settings_pack.int_types.urlseed_max_request_bytes.swigValue(),
            extraConfig.maxRequestBytes,
        )

        // Each set_ call replaces the earlier value for its key, so these config values win over
        // the hard-coded ones.
        settingsPack.set_bool(
            settings_pack.bool_types.prioritize_partial_pieces.swigValue(),
            extraConfig.prioritizePartialPieces,
        )

        settingsPack.set_int(
            settings_pack.int_types.initial_picker_threshold.swigValue(),
            extraConfig.initialPickerThreshold,
        )

        settingsPack.set_int(
            settings_pack.int_types.whole_pieces_threshold.swigValue(),
            extraConfig.wholePiecesThreshold,
        )

        val settings = SettingsPack(settingsPack)

        settings.anonymousMode(false)

        // These halve whatever defaults the pack holds at this point.
        settings.maxQueuedDiskBytes(settings.maxQueuedDiskBytes() / 2)
        settings.sendBufferWatermark(settings.sendBufferWatermark() / 2)
        settings.cacheSize(256)
        settings.activeDownloads(4)
        settings.activeSeeds(4)
        settings.maxPeerlistSize(200)
        settings.tickInterval(1000)
        settings.inactivityTimeout(60)

        settings.seedingOutgoingConnections(false)

        settings.connectionsLimit(200)

        // In libtorrent a rate limit of 0 means no limit.
        settings.downloadRateLimit(0)
        settings.uploadRateLimit(0)
        return settings
    }
}
