/*
 * Forwards the Application to AppDatabase.buildDatabase so the Room database gets built.
 */
package com.brilatia.arya.model.db

import android.app.Application

class AppDatabaseInitializer {

    companion object {
        fun init(application: Application) {
            AppDatabase.buildDatabase(application)
        }
    }
}
