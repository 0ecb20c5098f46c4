/*
 * Wraps the DAO for callers that do not wait for writes. Each write launches a GlobalScope
 * coroutine on the IO dispatcher and returns at once, so the database may not yet reflect it when
 * the call returns.
 */
package com.synetix.components.downloader.db

import com.synetix.components.downloader.db.enums.DownloadTaskStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DownloadTaskRepository {
    /**
     * Reads every task on the calling thread, sets the Downloading, Waiting and Preparing ones to
     * Stop in memory, and writes the whole list back through a replacing insert. With task A
     * Downloading and task B Stop, the snapshot holds both in allTasks and only A in pausedTasks.
     */
    fun pauseAll(): DownloadTaskSnapshot<DownloadTask> {
        val pausedTasks: MutableList<DownloadTask> = mutableListOf()
        val allDownloadTasks: MutableList<DownloadTask> = mutableListOf()

        allDownloadTasks.addAll(DownloadDatabase.getDatabase().getTaskDao().getAllTasks())
        allDownloadTasks.forEach {
            if (it.downloadTaskStatus == DownloadTaskStatus.Downloading || it.downloadTaskStatus == DownloadTaskStatus.Waiting || it.downloadTaskStatus == DownloadTaskStatus.Preparing) {
                pausedTasks.add(it)
                it.downloadTaskStatus = DownloadTaskStatus.Stop
            }
        }

        // update database
        GlobalScope.launch(Dispatchers.IO) {
            DownloadDatabase.getDatabase().getTaskDao().insertTasks(allDownloadTasks)
        }

        return DownloadTaskSnapshot(allDownloadTasks, pausedTasks)
    }

    fun insertTask(downloadTask: DownloadTask): Long {
        GlobalScope.launch(Dispatchers.IO) {
            DownloadDatabase.getDatabase().getTaskDao().insertTasks(listOf(downloadTask))
        }
        return 1
    }

    fun deleteTasks(downloadTasks: List<DownloadTask>): Long {
        GlobalScope.launch(Dispatchers.IO) {
            DownloadDatabase.getDatabase().getTaskDao().deleteTasks(downloadTasks)
        }
        return 1
    }

    fun deleteAllTasks(): Long {
        GlobalScope.launch(Dispatchers.IO) {
            DownloadDatabase.getDatabase().getTaskDao().deleteTasks(DownloadDatabase.getDatabase().getTaskDao().getAllTasks())
        }
        return 1
    }
}
