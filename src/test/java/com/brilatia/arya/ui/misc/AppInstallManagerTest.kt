/*
 * Drives a download to completion and then the install that follows it, checking what the app does
 * once the system reports the package as added. The test enqueues a version digest from the main
 * screen and feeds each service intent to a real DownloadService until the install scan and the
 * single download task have both finished. It then installs the package in the shadow package
 * manager, broadcasts PACKAGE_ADDED and checks the install event posted on EventBus. It runs the
 * assist service twice: the first start posts the install-complete notification and the second
 * deletes the downloaded file.
 */
package com.brilatia.arya.ui.misc

import android.Manifest
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment

import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.event.AppInstalledStatusEvent
import com.brilatia.arya.ui.misc.download.DownloadTasks
import com.brilatia.arya.ui.misc.notify.NotificationConfig
import com.brilatia.arya.ui.misc.notify.NotificationHelper
import com.brilatia.arya.ui.service.AssistIntentService
import com.brilatia.arya.ui.useWifi
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.services.DownloadService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppInstallManagerTest {
    /**
     * Market.start runs once, before any test in the class.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * Registered on the default EventBus to collect AppInstalledStatusEvent posts; without a
     * thread mode, events are added on the posting thread.
     */
    class InstalledEvents {
        val events = mutableListOf<AppInstalledStatusEvent>()

        @Subscribe
        fun onInstalled(event: AppInstalledStatusEvent) {
            events.add(event)
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls every 20 ms for up to 30 seconds and idles the main looper between checks so posted
     * work can run. The condition is evaluated once more at the end, so a timeout fails as an
     * assertion instead of returning quietly.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** The next start of the assist service, run as the system would. */
    private fun runAssistService() {
        var intent: Intent? = null
        waitFor {
            // The sequence pops started-service intents until it finds the assist service's intent
            // or the queue is empty; intents before the match are dropped. The `intent ?:` keeps a
            // found intent across polls.
            intent = intent ?: generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component!!.className == AssistIntentService::class.java.name }
            intent != null
        }
        // handleIntent runs the service's work on the test thread, so its effects are visible as
        // soon as this returns.
        Robolectric.buildIntentService(AssistIntentService::class.java, intent).create().handleIntent()
    }

    @Test
    fun installedDownloadNotifiesPostsItsStatusAndDeletesTheFile() {
        // A finished download of the app, through the torrent-asset queue.
        useWifi()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val downloads = Robolectric.buildService(DownloadService::class.java).create()
        fun task() = UltraDownloader.getActiveTasks().singleOrNull()
        DownloadTasks.enqueueDownload(main, AppDigest("com.example.weather-5", "com.example.weather", 5, ""))
        waitFor {
            // Drains every queued start and hands it to the one DownloadService instance with
            // startId 1, as the system would deliver it.
            generateSequence { shadowOf(app).nextStartedService }.forEach { downloads.withIntent(it).startCommand(0, 1) }
            AppInstallManager.isScanDone && task()?.status == DownloadTaskStatus.Success
        }
        val file = File(task()!!.absolutePath)
        assertTrue(file.exists())

        // The system installs it and tells the app.
        val events = InstalledEvents().also { EventBus.getDefault().register(it) }
        val launcher = ComponentName("com.example.weather", "com.example.weather.Main")
        // versionCode 5 matches the enqueued digest, so this is the version that was downloaded.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.weather"
            versionCode = 5
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.weather"; enabled = true; sourceDir = "/data/app/weather/base.apk" }
        })
        // A launcher activity for the package, so the notification's content intent can point at
        // it (checked below).
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")))
        // Idling the main looper delivers the broadcast to the app's receivers.
        ShadowLooper.idleMainLooper()

        // single() also asserts that exactly one event was posted.
        assertEquals(AppInstalledStatusEvent.Status.INSTALL, events.events.single().status)
        assertEquals("com.example.weather", events.events.single().appInfo.packageName)
        // The ApplicationInfo flags are left unset here, so the app is not debuggable.
        assertFalse(events.events.single().appInfo.debuggable)
        runAssistService()
        val notification = shadowOf(NotificationHelper.notificationManager)
            .getNotification(NotificationConfig.getInstallCompleteNotifyId("com.example.weather", 5))
        // The label is not set on the installed PackageInfo.
        assertEquals("Sky Weather installed", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Tap to open", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(launcher, shadowOf(notification.contentIntent).savedIntent.component)

        // The setting "delete the file after install" is on by default.
        ShadowLooper.idleMainLooper()
        runAssistService()
        assertFalse(file.exists())
        // The default EventBus outlives this test, so the subscriber is removed.
        EventBus.getDefault().unregister(events)
    }
}
