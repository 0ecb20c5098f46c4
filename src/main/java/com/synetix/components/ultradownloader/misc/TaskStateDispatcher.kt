/*
 * Applies a status change to a DownloadTask and pushes it out: each method sets the status and
 * related size or speed fields, updates the in-memory DownloadTaskManager, writes the repository,
 * adjusts the notification and broadcasts the task through TaskStateBroadcaster. Stop, Success,
 * Failed, Delete and AssetsExpire then call taskEndCallBack.onTaskChanged, which Waiting, Start,
 * TorrentReady and Downloading do not. dispatchRefresh sets no status and only optionally persists
 * before syncing the task file. The task object is changed in place, so callers holding it see the
 * new fields.
 */
package com.synetix.components.ultradownloader.misc

import android.content.Context
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.DownloadTaskRepository
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.services.DownloadTaskManager
import com.synetix.components.ultradownloader.torrentstream.StreamStatus
import com.synetix.components.ultradownloader.utils.StorageUtils

internal class TaskStateDispatcher(
    private val mContext: Context,
    private val notifyHelper: DownloadNotifier,
    private val taskEndCallBack: TaskCallback
) {


    fun dispatchWaiting(downloadTask: DownloadTask) {
        downloadTask.also {
            it.status = DownloadTaskStatus.Waiting
            // Progress survives only while the file at absolutePath exists; otherwise
            // downloadedSize and totalSize reset to 0 so the task restarts from nothing.
            if (!StorageUtils.existsPath(it.absolutePath)) {
                it.downloadedSize = 0L
                it.totalSize = 0L
            }
            // Speed is cleared because no transfer figures are reported in this state.
            it.speedStr = ""
            it.speedSize = 0L
            DownloadTaskManager.getInstance().updateTask(it)
            DownloadTaskRepository.updateTask(it)
            notifyHelper.showDownloading(it)
            TaskStateBroadcaster.broadcast(mContext, it)
        }
    }

    fun dispatchStart(downloadTask: DownloadTask) {
        downloadTask.also {
            it.status = DownloadTaskStatus.Start
            if (!StorageUtils.existsPath(it.absolutePath)) {
                it.downloadedSize = 0L
                it.totalSize = 0L
            }
            it.speedStr = ""
            it.speedSize = 0L
            DownloadTaskManager.getInstance().updateTask(it)
            DownloadTaskRepository.updateTask(it)
            notifyHelper.showDownloading(it)
            TaskStateBroadcaster.broadcast(mContext, it)
        }
    }

    fun dispatchTorrentReady(downloadTask: DownloadTask,responseByteArray: ByteArray) {
        downloadTask.also {
            it.status = DownloadTaskStatus.TorrentReady
            if (!StorageUtils.existsPath(it.absolutePath)) {
                it.downloadedSize = 0L
                it.totalSize = 0L
            }
            it.speedStr = ""
            it.speedSize = 0L
            // The received bytes are kept on the task object before it is handed to the manager
            // and repository.
            it.torrentBytes = responseByteArray
            DownloadTaskManager.getInstance().updateTask(it)
            DownloadTaskRepository.updateTask(it)
            notifyHelper.showDownloading(it)
            TaskStateBroadcaster.broadcast(mContext, it)
        }
    }

    fun dispatchDownloading(downloadTask: DownloadTask, streamStatus: StreamStatus?) {
        downloadTask.also {
            it.status = DownloadTaskStatus.Downloading
            // A null status zeroes progress. onTorrentConfig and onTorrentAdded pass null.
            if (streamStatus != null) {
                it.downloadedSize = streamStatus.totalDownload
                it.totalSize = streamStatus.totalSize
            } else {
                it.downloadedSize = 0L
                it.totalSize = 0L
            }
            // Falls back to "0 KB/s" when streamStatus is null or its speedStr is empty; the !! is
            // reached only when streamStatus is non-null.
            it.speedStr =
                if (!streamStatus?.speedStr.isNullOrEmpty()) streamStatus!!.speedStr else "0 KB/s"
            // A null status leaves speedSize at 0.
            it.speedSize = streamStatus?.speedSize ?: 0L
            DownloadTaskManager.getInstance().updateTask(it)
            DownloadTaskRepository.updateTask(it)
            notifyHelper.showDownloading(it)
            TaskStateBroadcaster.broadcast(mContext, it)
        }
    }

    /**
     * Stop keeps the current sizes and speed, updates only the repository and not
     * DownloadTaskManager, and removes the notification instead of showing one.
     */
    fun dispatchStop(downloadTask: DownloadTask) {
        downloadTask.also {
            it.status = DownloadTaskStatus.Stop
            DownloadTaskRepository.updateTask(it)
            notifyHelper.cancel(it.notificationId)
            TaskStateBroadcaster.broadcast(mContext, it)
            taskEndCallBack.onTaskChanged(it)
        }
    }

    fun dispatchSuccess(downloadTask: DownloadTask) {
        downloadTask.also {
            it.status = DownloadTaskStatus.Success
            //添加成功不显示0% 直接显示100%
            it.downloadedSize = it.totalSize
            DownloadTaskManager.getInstance().updateTask(it)
            DownloadTaskRepository.updateTask(it)
            notifyHelper.showComplete(it)
            TaskStateBroadcaster.broadcast(mContext, it)
            taskEndCallBack.onTaskChanged(it)
        }
    }

    fun dispatchFailed(downloadTask: DownloadTask) {
        downloadTask.also {
            it.status = DownloadTaskStatus.Failed
            // As in the non-terminal states, progress is kept only if the file still exists; speed
            // fields are left as they were.
            if (!StorageUtils.existsPath(it.absolutePath)) {
                it.downloadedSize = 0L
                it.totalSize = 0L
            }
            DownloadTaskManager.getInstance().updateTask(it)
            DownloadTaskRepository.updateTask(it)
            notifyHelper.showFailed(it)
            TaskStateBroadcaster.broadcast(mContext, it)
            taskEndCallBack.onTaskChanged(it)
        }
    }

    fun dispatchDelete(downloadTask: DownloadTask) {
        downloadTask.also {
            // DownloadTaskManager keeps the task with Delete status while the repository removes
            // its record.
            it.status = DownloadTaskStatus.Delete
            DownloadTaskManager.getInstance().updateTask(it)
            // Deletion is announced only after the record, notification and broadcast are handled,
            // so listeners get the Delete status first.
            DownloadTaskRepository.deleteTasks(listOf(it))
            notifyHelper.cancel(it.notificationId)
            TaskStateBroadcaster.broadcast(mContext, it)
            TaskFileHelper.broadcastDeleted(mContext, it)
            taskEndCallBack.onTaskChanged(it)
        }
    }

    /**
     * Changes no status; persist decides whether the repository is written and is also passed on
     * to TaskFileHelper.syncTaskFile.
     */
    fun dispatchRefresh(downloadTask: DownloadTask, persist: Boolean) {
        downloadTask.also {
            if (persist) {
                DownloadTaskRepository.updateTask(it)
            }
            TaskFileHelper.syncTaskFile(mContext, it, persist)
        }
    }

    fun dispatchAssetsExpire(downloadTask: DownloadTask) {
        downloadTask.also {
            it.status = DownloadTaskStatus.AssetsExpire
            DownloadTaskManager.getInstance().updateTask(it)
            DownloadTaskRepository.updateTask(it)
            // Expired assets reuse the failure notification, and like Failed the task ends with a
            // callback.
            notifyHelper.showFailed(it)
            TaskStateBroadcaster.broadcast(mContext, it)
            taskEndCallBack.onTaskChanged(it)
        }
    }

}
