/*
 * Keeps an ordered list of download tasks looked up by id. The list lives in the companion, so
 * every TaskQueue instance, not just the one from getInstance, reads and changes the same data.
 */
package com.synetix.components.downloader.misc

import com.synetix.components.downloader.db.DownloadTask

class TaskQueue {

    fun addTasks(taskList:List<DownloadTask>){
        tasks.addAll(taskList)
    }

    /**
     * Returns the shared live list itself, so changes a caller makes alter the queue.
     */
    fun getTasks() = tasks

    fun insertTask(position: Int, downloadTask: DownloadTask) {
        tasks.add(position, downloadTask)
    }

    fun removeTask(downloadTask: DownloadTask) {
        val index = indexOfTask(downloadTask.id)
        // An id that is not found gives -1, which fails this check, so the removal does nothing.
        if (index in tasks.indices)
            tasks.removeAt(index)
    }

    fun size(): Int {
        return tasks.size
    }

    fun clear() {
        tasks.clear()
    }

    fun indexOfTask(id: String): Int {
        tasks.forEachIndexed { index, item ->
            if (item.id == id) {
                return index
            }
        }
        return -1
    }

    fun findTask(id: String): DownloadTask? {
        tasks.forEach {
            if (it.id == id) {
                return it
            }
        }
        return null
    }

    companion object {
        private val tasks: ArrayList<DownloadTask> = ArrayList()

        private var instance: TaskQueue? = null

        /**
         * Double-checked: the lock is taken only while no instance exists yet.
         */
        fun getInstance(): TaskQueue {
            if (instance == null) {
                synchronized(TaskQueue::class.java) {
                    if (instance == null) {
                        instance = TaskQueue()
                    }
                }
            }
            return instance!!
        }
    }
}
