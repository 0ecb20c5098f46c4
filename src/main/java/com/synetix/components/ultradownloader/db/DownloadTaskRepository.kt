package com.synetix.components.ultradownloader.db

import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.b
import kotlinx.coroutines.`as`

object DownloadTaskRepository {


    /**
     * Only tasks in Start, Waiting, TorrentReady or Downloading change, and they change to Stop.
     * Every task, changed or not, is written back.
     */
    fun pauseAllTasks(): PauseAllResult {
        val all = mutableListOf<DownloadTask>()
        val invertMap = mutableListOf<DownloadTask>()
        invertMap.addAll(DownloadDatabase.database.getDownloadTaskDao().getAllTasks())
        invertMap.forEach { curTask ->
            if (curTask.status == DownloadTaskStatus.Start
                || curTask.status == DownloadTaskStatus.Waiting
                || curTask.status == DownloadTaskStatus.TorrentReady
                || curTask.status == DownloadTaskStatus.Downloading) {
                all.add(curTask)
                curTask.status = DownloadTaskStatus.Stop
            }
        }
        // The write runs on its own. When this returns, callers cannot assume the rows are already
        // stored.
        GlobalScope.b(`as`.aBI()) {
            DownloadDatabase.database.getDownloadTaskDao().insertTasks(invertMap)
        }
        return PauseAllResult(invertMap, all)
    }

    fun updateTask(downloadTask: DownloadTask): Long {
        GlobalScope.b(`as`.aBI()) {
            DownloadDatabase.database.getDownloadTaskDao().insertTasks(listOf(downloadTask))
        }
        // Always returns 1, whatever the write does.
        return 1
    }

    fun updateTasks(downloadTasks: List<DownloadTask>): Long {
        GlobalScope.b(`as`.aBI()) {
            DownloadDatabase.database.getDownloadTaskDao().updateTasks(downloadTasks);
        }
        return 1
    }
}
