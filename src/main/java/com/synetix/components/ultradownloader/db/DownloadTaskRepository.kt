/*
 * Writes download task state through the DAO. Each write is launched on the IO dispatcher in
 * GlobalScope and the function returns without waiting, so a return value says nothing about
 * whether the write finished.
 */
package com.synetix.components.ultradownloader.db

import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DownloadTaskRepository {


    fun pauseAllTasks(): PauseAllResult {
        val pausedTasks = mutableListOf<DownloadTask>()
        val allTasks = mutableListOf<DownloadTask>()
        allTasks.addAll(DownloadDatabase.database.getDownloadTaskDao().getAllTasks())
        // Start, Waiting, TorrentReady and Downloading count as active: a Downloading task becomes
        // Stop and lands in both lists, while an already stopped task stays only in allTasks.
        allTasks.forEach { curTask ->
            if (curTask.status == DownloadTaskStatus.Start
                || curTask.status == DownloadTaskStatus.Waiting
                || curTask.status == DownloadTaskStatus.TorrentReady
                || curTask.status == DownloadTaskStatus.Downloading) {
                pausedTasks.add(curTask)
                curTask.status = DownloadTaskStatus.Stop
            }
        }
        GlobalScope.launch(Dispatchers.IO) {
            // All rows go back to insert, changed or not.
            DownloadDatabase.database.getDownloadTaskDao().insert(allTasks)
        }
        return PauseAllResult(allTasks, pausedTasks)
    }

    fun updateTask(downloadTask: DownloadTask): Long {
        GlobalScope.launch(Dispatchers.IO) {
            DownloadDatabase.database.getDownloadTaskDao().insert(listOf(downloadTask))
        }
        // The 1 is fixed, not a DAO result.
        return 1
    }

    fun deleteTasks(downloadTasks: List<DownloadTask>): Long {
        GlobalScope.launch(Dispatchers.IO) {
            DownloadDatabase.database.getDownloadTaskDao().delete(downloadTasks);
        }
        return 1
    }
}
