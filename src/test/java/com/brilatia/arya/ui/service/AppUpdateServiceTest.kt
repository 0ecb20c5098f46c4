/*
 * Checks that the update service runs after the install scan and that starts do not overlap. The
 * first test waits for the startup scan, installs three packages in the shadow package manager and
 * rescans. It then finds the AppUpdateService start with both its time-check and notify flags,
 * runs it and expects a notification naming two updates. The second test keeps the default
 * dispatcher busy so that two starts arrive before either check runs, then counts
 * InstallCompleteReceivers completions and expects exactly one.
 */
package com.brilatia.arya.ui.service

import android.app.Notification
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.ui.misc.notify.NotificationConfig
import com.brilatia.arya.ui.misc.notify.NotificationHelper
import com.brilatia.arya.ui.receiver.InstallCompleteReceivers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AppUpdateServiceTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * Installs a minimal enabled package whose sourceDir is built from its name.
     */
    private fun install(packageName: String, versionCode: Int) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            this.versionCode = versionCode
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; enabled = true; sourceDir = "/data/app/$packageName/base.apk" }
        })
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper after each sleep, then
     * asserts the condition.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    @Test
    fun finishedScanChecksTheInstalledAppsAndNotifiesTheUpdates() {
        val app = RuntimeEnvironment.getApplication()
        // The start's scan completes (CompletedActions), and App starts the update service with time check and notification.
        waitFor { AppInstallManager.isScanDone }
        // Apps installed since are in the list the check reads once scanned again.
        install("com.example.notes", 2)
        install("com.example.weather", 4)
        install("com.example.files", 9)
        // The rescan makes the three packages installed above part of the list the check reads.
        runBlocking { AppInstallManager.instance.scanInstalledApps() }

        var intent: Intent? = null
        waitFor {
            // Pops started services until the AppUpdateService start is found; a found intent is
            // kept across polls.
            intent = intent ?: generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component!!.className == AppUpdateService::class.java.name }
            intent != null
        }
        // Both extras default to false, so only a start that set both flags passes.
        assertTrue(intent!!.getBooleanExtra("param_key_check_time", false) && intent!!.getBooleanExtra("param_key_notify", false))
        Robolectric.buildService(AppUpdateService::class.java, intent).create().startCommand(0, 1)

        val notifications = shadowOf(NotificationHelper.notificationManager)
        waitFor { notifications.getNotification(NotificationConfig.getLocalAppsUpdateNotifyId()) != null }
        val extras = notifications.getNotification(NotificationConfig.getLocalAppsUpdateNotifyId()).extras
        // Two of the three installed packages are reported.
        assertEquals("2 updates available", extras.getString(Notification.EXTRA_TITLE))
        // The app names are joined with a comma and no space.
        assertEquals("Quick Notes,Sky Weather", extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun secondStartWhileACheckRunsStartsNoOtherCheck() {
        val app = RuntimeEnvironment.getApplication()
        waitFor { AppInstallManager.isScanDone }
        var checks = 0
        // Counts each completed check that the receiver hears.
        InstallCompleteReceivers.CompleteReceiver(app, object : InstallCompleteReceivers.CompleteListener {
            override fun onComplete() { checks++ }
        }).register()

        // A busy machine: the coroutine of the first start has not run when the second start comes.
        val busy = CountDownLatch(1)
        // GlobalScope.launch runs on Dispatchers.Default, which has as many threads as cores but
        // at least two. Launching that many blocked coroutines occupies every thread, so the
        // service's coroutine cannot start before the second start arrives.
        repeat(maxOf(2, Runtime.getRuntime().availableProcessors())) { GlobalScope.launch { busy.await() } }
        // Two starts, with startIds 1 and 2, reach the same service instance while no check has
        // run.
        Robolectric.buildService(AppUpdateService::class.java, AppUpdateService.newIntent(app, false, false)).create()
            .startCommand(0, 1).startCommand(0, 2)
        // Releases the blocked coroutines so the queued check can run.
        busy.countDown()
        waitFor { checks > 0 }
        // Leaves time for a second check to finish, if one was started, before the count is read.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(1, checks)
    }
}
