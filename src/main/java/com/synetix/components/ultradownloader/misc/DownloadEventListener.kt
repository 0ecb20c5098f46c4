/*
 * Declares the callbacks a torrent download reports through, each keyed by task id: start,
 * incoming data with whether it came from the network, torrent setup and addition, reconnect
 * attempts, errors, asset expiry, finish, and stream progress, stop and resume.
 */
package com.synetix.components.ultradownloader.misc

import com.synetix.components.ultradownloader.torrentstream.StreamStatus

/**
 * The steps of one torrent download, reported by TorrentDownloadTask and Torrent (TaskEventListener
 * logs what each one means).
 */
interface DownloadEventListener {
    fun onStart(taskId: String)

    fun onData(taskId: String, responseByteArray: ByteArray, isNetwork: Boolean)

    fun onTorrentConfig(taskId: String)

    fun onTorrentAdded(taskId: String)

    fun onRetryConnection(taskId: String, retryCount: Int)

    fun onError(taskId: String, e: Exception)

    fun onAssetsExpire(taskId: String)

    fun onFinish(taskId: String)

    fun onStreamProgress(taskId: String, status: StreamStatus)

    fun onStreamStopped(taskId: String)

    fun onStreamResumed(taskId: String)
}
