package com.synetix.components.ultradownloader.misc

import com.synetix.components.ultradownloader.torrentstream.StreamStatus

/**
 * The steps of one torrent download, reported by TorrentDownloadTask and Torrent (TaskEventListener
 * logs what each one means).
 */
interface DownloadEventListener {
    fun onStart(taskId: String)

    fun onData(taskId: String, responseByteArray: ByteArray, isNetwork: Boolean)

    fun onCancel(taskId: String)

    fun onPause(taskId: String)

    fun onProgress(taskId: String, retryCount: Int)

    fun onError(taskId: String, e: Exception)

    fun onResume(taskId: String)

    fun onFinish(taskId: String)

    fun onFileReady(taskId: String, status: StreamStatus)

    fun onSuccess(taskId: String)

    fun onFailure(taskId: String)
}
