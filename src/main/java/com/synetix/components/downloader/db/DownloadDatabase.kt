/*
 * Keeps one Room database of DownloadTask rows in downloader_library.db, with column conversion
 * through DataConverter, shared by the DAO and the repository; queries may run on the main thread.
 */
package com.synetix.components.downloader.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.synetix.components.downloader.db.converter.DataConverter

@Database(entities = [DownloadTask::class], version = 7, exportSchema = false)
@TypeConverters(DataConverter::class)
abstract class DownloadDatabase : RoomDatabase() {
    abstract fun getTaskDao(): DownloadTaskDao

    companion object {
        private var INSTANCE: DownloadDatabase? = null
        private lateinit var application: Application

        fun init(application: Application) {
            this.application = application
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(
                    application,
                    DownloadDatabase::class.java,
                    "downloader_library.db"
                ).allowMainThreadQueries().build()
            }
        }

        /**
         * Returns the cached instance without locking; otherwise it calls init with the saved
         * application, so init must have run once before or the lateinit property throws.
         */
        fun getDatabase() = INSTANCE ?: synchronized(DownloadDatabase::class.java) {
            if (INSTANCE == null) init(application)
            INSTANCE!!
        }
    }
}
