/*
 * Room access to DownloadTask rows: an insert with an existing id replaces that row, deletes match
 * rows by primary key, and the query returns every row.
 */
package com.synetix.components.downloader.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DownloadTaskDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTasks(tasks: List<DownloadTask>)

    @Delete
    fun deleteTasks(tasks: List<DownloadTask>)

    @Query("select * from downloadtask")
    fun getAllTasks(): List<DownloadTask>
}
