/*
 * Receives download events keyed by task id, looks each task up in the DownloadTaskManager
 * singleton, logs the event and forwards it to the TaskStateDispatcher, which makes every status
 * change. An id the manager cannot find makes a handler do nothing. onRetryConnection,
 * onStreamResumed and onAutoNext only log, while onWait and onAutoNext are extra public entry
 * points outside the listener interface.
 */
package com.synetix.components.ultradownloader.misc

import android.content.Context
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.services.DownloadTaskManager
import com.synetix.components.ultradownloader.torrentstream.StreamStatus
import com.synetix.components.ultradownloader.utils.LogUtils

internal class TaskEventListener(
    private val mContext: Context,
    private val dispatcher: TaskStateDispatcher
) :
    DownloadEventListener {

    /**
     * Every handler goes through this lookup, so events for a task the manager no longer holds are
     * dropped.
     */
    private fun findTask(taskId: String): DownloadTask? {
        return DownloadTaskManager.getInstance().findTask(taskId)
    }

    fun onWait(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onWait ")
            dispatcher.dispatchWaiting(it)
        }
    }

    override fun onStart(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onStart ")
            dispatcher.dispatchStart(it)
        }
    }

    override fun onData(
        taskId: String, responseByteArray: ByteArray, isNetwork: Boolean
    ) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onTorrentFile ByteArray size ${responseByteArray.size} isNetwork $isNetwork ")
            // The received bytes go to the dispatcher, which stores them on the task as
            // torrentBytes; isNetwork is only logged.
            dispatcher.dispatchTorrentReady(it,responseByteArray)
        }
    }


    override fun onTorrentConfig(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} torrentConfig")
            dispatcher.dispatchDownloading(it,null)
        }
    }

    /**
     * Same as onTorrentConfig: Downloading with progress zeroed.
     */
    override fun onTorrentAdded(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} torrentAdded")
            dispatcher.dispatchDownloading(it,null)
        }
    }

    override fun onRetryConnection(taskId: String, retryCount: Int) {
        // The retry count is logged, but the task status is left unchanged.
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onRetryConnection $retryCount")
        }
    }



    override fun onError(taskId: String, e: Exception) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onStreamError ${e.message}")
            // Only the message of e is logged; the dispatcher receives the task alone, so the
            // exception goes no further.
            dispatcher.dispatchFailed(it)
        }
    }

    override fun onAssetsExpire(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onAssetsExpire")
            dispatcher.dispatchAssetsExpire(it)
        }
    }

    override fun onFinish(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onStreamReady")
            dispatcher.dispatchSuccess(it)
        }
    }

    override fun onStreamProgress(taskId: String, status: StreamStatus) {
        //log status
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onStreamProgress: $status")
            // Each progress event carries the sizes and speed that dispatchDownloading copies onto
            // the task.
            dispatcher.dispatchDownloading(it,status)
        }
    }

    override fun onStreamStopped(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onStreamStopped")
            dispatcher.dispatchStop(it)
        }
    }

    override fun onStreamResumed(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} onStreamResumed")
        }
    }

    fun onAutoNext(taskId: String) {
        findTask(taskId)?.also {
            LogUtils.debug("${it.id} ${it.fileName} autoNextTask")
        }
    }


}
