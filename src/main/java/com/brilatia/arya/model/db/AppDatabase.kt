/*
 * Holds one Room database with no entity tables at schema version 1, along with the Application it
 * was built from. Both sit in companion fields that only buildDatabase sets.
 */
package com.brilatia.arya.model.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        private var application: Application? = null

        private var instance: AppDatabase? = null

        fun buildDatabase(application: Application) {
            AppDatabase.application = application
            // fallbackToDestructiveMigration makes Room drop and recreate the tables when the
            // stored version differs, instead of failing for lack of a migration.
            AppDatabase.instance = Room.databaseBuilder(application, AppDatabase::class.java, "apk_pure_lite.db").fallbackToDestructiveMigration().build()
        }
    }
}
