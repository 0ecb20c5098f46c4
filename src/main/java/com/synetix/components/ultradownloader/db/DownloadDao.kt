/*
 * Declares the stored-task operations: batch insert and batch delete of DownloadTask rows, and
 * reading every stored task back.
 */
package com.synetix.components.ultradownloader.db

/**
 * DownloadTaskTable, implemented by DownloadTaskDao_Impl. insert replaces a row with the same
 * _id; delete matches rows by _id.
 */
interface DownloadDao {
    fun insert(taskList: List<DownloadTask>)

    fun delete(taskList: List<DownloadTask>)

    fun getAllTasks(): List<DownloadTask>
}
