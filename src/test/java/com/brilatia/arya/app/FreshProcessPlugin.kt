package com.brilatia.arya.app

import androidx.core.content.FileProvider
import com.birbit.android.jobqueue.JobManager
import com.brilatia.arya.model.db.AppDatabase
import com.brilatia.arya.model.prefs.AppPrefs
import com.brilatia.arya.model.prefs.DebugPrefs
import com.brilatia.arya.model.prefs.DigestPrefs
import com.brilatia.arya.model.prefs.MiscPrefs
import com.brilatia.arya.model.prefs.SearchPrefs
import com.brilatia.arya.model.prefs.UpdatePrefs
import com.brilatia.arya.ui.misc.ActivityStackManager
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.ui.misc.download.DownloadJobManager
import com.brilatia.arya.ui.misc.setting.Settings
import com.brilatia.arya.ui.misc.update.UpdateManager
import com.brilatia.arya.utils.ClipboardUtils
import com.brilatia.components.installer.ui.InstallApksActivity
import com.synetix.components.ultradownloader.db.DownloadDatabase
import com.synetix.components.ultradownloader.services.DownloadServiceAssistUtils
import com.synetix.components.ultradownloader.services.DownloadTaskManager
import com.synetix.components.ultradownloader.utils.ActivityTracker
import com.google.firebase.FirebaseApp
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.lang.reflect.Modifier

/**
 * Robolectric creates a new App for every test of one JVM, while the app expects App.onCreate once
 * per process. Before each test's App is created, this drops what an earlier test's App left in
 * process-wide state: the Firebase apps, the installed-apps tracker with its receivers, the job
 * queue that watches the earlier App's network, the other singletons made from that App
 * (preferences, settings, the update list, the databases, the download service's task list and
 * running flag), FileProvider's roots of that App's folders and the installer's paths in progress.
 * It also gives the JVM the default uncaught-exception handler an Android process has, so the app's
 * crash handler hands a stray exception on instead of ending the JVM.
 */
class FreshProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
        FirebaseApp.clearInstancesForTest()
        val tracker = AppInstallManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
        tracker.get(null)?.let { AppInstallManager::class.java.getDeclaredMethod("finalize").apply { isAccessible = true }.invoke(it) }
        tracker.set(null, null)
        val jobs = DownloadJobManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (jobs.get(null) as JobManager?)?.stop()
        jobs.set(null, null)
        listOf(AppPrefs::class, DebugPrefs::class, DigestPrefs::class, MiscPrefs::class, SearchPrefs::class, UpdatePrefs::class,
            AppDatabase::class, ActivityStackManager::class, Settings::class, UpdateManager::class, ClipboardUtils::class,
            DownloadDatabase::class, DownloadTaskManager::class, ActivityTracker::class
        ).flatMap { it.java.declaredFields.toList() }
            .filter { Modifier.isStatic(it.modifiers) && (it.name == "instance" || it.name == "sInstance") }
            .forEach { it.isAccessible = true; it.set(null, null) }
        DownloadServiceAssistUtils::class.java.getDeclaredField("running").apply { isAccessible = true }.set(null, false)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        InstallApksActivity.getInstallingPaths().clear()
    }
}
