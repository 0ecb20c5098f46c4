/*
 * Room database holding DownloadTask rows, with one shared instance that init builds from the
 * Application; allowMainThreadQueries lets DAO calls run on the main thread. Reading database
 * before any init call throws, because the lateinit application is still unset.
 */
package com.synetix.components.ultradownloader.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.synetix.components.ultradownloader.db.converter.DownloadConverters

@Database(entities = [DownloadTask::class], version = 6)
@TypeConverters(DownloadConverters::class)
abstract class DownloadDatabase : RoomDatabase() {

    companion object {
        private lateinit var application: Application
        private var instance: DownloadDatabase? = null

        fun init(application: Application) {
            this.application = application
            // Each init call builds a new instance and replaces the previous one.
            instance = Room.databaseBuilder(application, DownloadDatabase::class.java, "ultra_torrent_downloader_library.db").
            allowMainThreadQueries().build()
        }

        val database: DownloadDatabase
            get() {
                if (instance == null) {
                    // Rechecked under the lock so two threads don't both rebuild.
                    synchronized(DownloadDatabase::class.java) {
                        if (instance == null) {
                            init(application)
                        }
                    }
                }
                return instance!!
            }
    }

    abstract fun getDownloadTaskDao(): DownloadDao
}
