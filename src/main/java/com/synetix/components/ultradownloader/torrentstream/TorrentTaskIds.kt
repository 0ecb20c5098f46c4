package com.synetix.components.ultradownloader.torrentstream

import com.synetix.components.ultradownloader.UltraDownloader

class TorrentTaskIds {
    companion object {
        private var instance: TorrentTaskIds? = null
        /**
         * IDs stay unique because addTaskId skips one already present.
         */
        private val taskIds = arrayListOf<String>()

        fun getInstance(): TorrentTaskIds {
            if (null == instance) {
                synchronized(TorrentTaskIds::class.java) {
                    if (null == instance) {
                        instance = TorrentTaskIds()
                    }
                }
            }
            return instance!!
        }
    }

    fun contains(taskId: String): Boolean {
        return taskIds.contains(taskId)
    }

    /**
     * Add download task ID
     */
    fun addTaskId(taskId: String) {
        if (!taskIds.contains(taskId)) {
            taskIds.add(taskId)
        }
    }
    /**
     * Remove a task ID
     */
    fun remove(taskId: String) {
        if (taskIds.contains(taskId)) {
            taskIds.remove(taskId)
        }
    }

    /**
     * Check if the current task count is less than the maximum allowed task count
     */
    fun canAddTask(): Boolean {
        // Example: with maxDownloadSize 3 and three IDs held, this returns false until one is
        // removed.
        return taskIds.size < UltraDownloader.configOption.maxDownloadSize
    }

    /**
     * Clear all tasks
     */
    fun clear()
    {
        taskIds.clear()
    }
}
