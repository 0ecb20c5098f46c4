package com.synetix.components.ultradownloader.services

import com.synetix.components.ultradownloader.db.DownloadTask

/**
 * Holds the process-wide task list; the list sits in the companion, so every instance shares it.
 */
class DownloadTaskManager{
    companion object {
        private var instance: DownloadTaskManager? = null
        private val taskList = arrayListOf<DownloadTask>()

        fun getInstance(): DownloadTaskManager {
            if (null == instance) {
                synchronized(DownloadTaskManager::class.java) {
                    if (null == instance) {
                        instance = DownloadTaskManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Get all download tasks
     * @return The list of download tasks
     */
    fun getTasks(): ArrayList<DownloadTask> {
        // Returns the live backing list rather than a copy, so callers' changes show up here.
        return taskList
    }

    /**
     * Add download tasks
     */
    fun addTasks(list: List<DownloadTask>) {
        taskList.addAll(list)
    }

    /**
     * Add a single download task
     */
    fun addTask(downloadTask: DownloadTask) {
        taskList.add(downloadTask)
    }

    /**
     * Remove the download task from the list
     */
    fun removeTask(downloadTask: DownloadTask) {
        val index = indexOfTask(downloadTask.id)
        // Matching is by id, not reference; an unknown id gives -1 and leaves the list unchanged.
        if (index >= 0 && index < taskList.size) {
            taskList.removeAt(index)
        }
    }

    /**
     * Get the size of the task list
     */
    fun size(): Int {
        return taskList.size
    }

    /**
     * Clear all download tasks
     */
    fun clear() {
        taskList.clear()
    }

    /**
     * Find the index of the task by its ID
     */
    fun indexOfTask(id: String): Int {
        // First match wins; addTask and addTasks accept duplicate ids, and later entries with the
        // same id are never found.
        taskList.forEachIndexed { i, managerTask ->
            if (managerTask.id == id) {
                return i
            }
        }
        return -1
    }

    /**
     * Find the task by its ID and return it
     */
    fun findTask(id: String): DownloadTask? {
        for (task in taskList) {
            if (task.id == id) {
                return task
            }
        }
        return null
    }

    /**
     * Update the task based on the given new download task
     */
    fun updateTask(newDownloadTask: DownloadTask) {
        // Changes the stored object in place; an id not in the list is ignored and nothing is
        // added.
        val task = findTask(newDownloadTask.id)
        task?.update(newDownloadTask)
    }
}
