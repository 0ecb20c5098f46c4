package com.brilatia.arya.ui.misc.startup

import android.app.Application
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.analytics.AnalyticsReporter
import com.brilatia.arya.utils.crash.CrashHandler

/**
 * Runs once per process; CrashHandler.install goes first, then the rest in order.
 */
object AppInitializer {
    fun setup(application: Application) {
        CrashHandler.install()

        // Fully qualified because this object has the same simple name AppInitializer.
        com.brilatia.arya.utils.AppInitializer.initialize(application)

        AppLogger.initLogger()

        AnalyticsHelper.setDebugEnabled(false)
        AnalyticsReporter.loggingEnabled = false
    }
}
