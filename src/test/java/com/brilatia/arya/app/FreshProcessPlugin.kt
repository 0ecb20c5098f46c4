package com.brilatia.arya.app

import com.birbit.android.jobqueue.JobManager
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.ui.misc.download.DownloadJobManager
import androidx.core.content.FileProvider
import com.google.firebase.FirebaseApp
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric creates a new App for every test of one JVM, while the app expects App.onCreate once
 * per process. Before each test's App is created, this drops what an earlier test's App left in
 * process-wide state: the Firebase apps, the file provider's folders, the installed-apps tracker with its receivers and the job
 * queue that watches the earlier App's network. It also gives the JVM the default uncaught-exception
 * handler an Android process has, so the app's crash handler hands a stray exception on instead of
 * ending the JVM.
 */
class FreshProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
        FirebaseApp.clearInstancesForTest()
        // the file provider keeps the folders of the App it first served
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val tracker = AppInstallManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
        tracker.get(null)?.let { AppInstallManager::class.java.getDeclaredMethod("finalize").apply { isAccessible = true }.invoke(it) }
        tracker.set(null, null)
        val jobs = DownloadJobManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
        // destroy waits for the consumers, which the job queue refuses on the main thread (and a consumer may
        // wait for this thread's looper): it runs on a thread of its own
        (jobs.get(null) as JobManager?)?.let { Thread { it.destroy() }.start() }
        jobs.set(null, null)
    }
}
