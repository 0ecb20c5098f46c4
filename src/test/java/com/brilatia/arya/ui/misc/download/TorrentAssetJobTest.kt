/*
 * Tests the queue that turns a stored app digest into a download. The first test enqueues a digest
 * from the main screen, pumps DownloadService starts and the main looper until the single active
 * task succeeds, and checks that a registered TorrentReceiver heard exactly Start then Success. It
 * also checks that the downloaded file equals the server's file byte for byte. The second test
 * stores a digest with no screen started and checks that resuming leaves it stored.
 */
package com.brilatia.arya.ui.misc.download

import android.Manifest
import android.os.Environment
import com.brilatia.arya.app.getDownloadParams
import com.brilatia.arya.model.prefs.DigestPrefs
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.receiver.TorrentActions
import com.brilatia.arya.ui.useWifi
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.services.DownloadService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class TorrentAssetJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    @Test
    fun queuedDigestFetchesTheDetailAndDownloadsItsTorrent() {
        val app = RuntimeEnvironment.getApplication()
        useWifi()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The intents UltraDownloader sends its service (the first from the start), delivered as the system would.
        val service = Robolectric.buildService(DownloadService::class.java).create()
        // Pops every queued service start and hands it to the one DownloadService instance.
        fun deliver() = generateSequence { shadowOf(app).nextStartedService }.forEach { service.withIntent(it).startCommand(0, 1) }
        deliver()
        val statuses = mutableListOf<TorrentAssetStatusEvent.Status>()
        // Registered before enqueueing so that the Start status is not missed.
        TorrentActions.TorrentReceiver(app, object : TorrentActions.TorrentStatusListener {
            override fun onTorrentStatus(event: TorrentAssetStatusEvent) {
                statuses.add(event.status)
            }
        }).register()

        DownloadTasks.enqueueDownload(main, AppDigest("com.example.weather-5", "com.example.weather", 5, ""))

        val deadline = System.currentTimeMillis() + 30_000
        fun task() = UltraDownloader.getActiveTasks().singleOrNull()
        // Polls every 20 ms until the task succeeds or 30 seconds pass; the status itself is
        // asserted below.
        while (task()?.status != DownloadTaskStatus.Success && System.currentTimeMillis() < deadline) {
            deliver()
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // An exact list, so any other status or a repeat fails the test.
        assertEquals(listOf(TorrentAssetStatusEvent.Status.Start, TorrentAssetStatusEvent.Status.Success), statuses)
        // The task carries its download params, which lead back to the digest that was queued.
        assertEquals("com.example.weather-5", task()!!.getDownloadParams()!!.appDigest.versionId)
        assertEquals(DownloadTaskStatus.Success, task()!!.status)
        // The expected bytes are fetched straight from the server, independent of the app's
        // download path.
        assertArrayEquals(URL(Market.server.fileUrl("com.example.weather_5.apk")).readBytes(), File(task()!!.absolutePath).readBytes())
    }

    @Test
    fun storedDigestThatCannotBeQueuedStaysStored() {
        DigestPrefs.getInstance().putDigest(AppDigest("com.example.weather-5", "com.example.weather", 5, ""))
        // No screen is started, so enqueueDownload has no scope to queue the job in.
        DownloadTasks.resumePendingDownloads(RuntimeEnvironment.getApplication())
        // Gives any background work from the resume time to run before the check.
        Thread.sleep(500)
        assertTrue(DigestPrefs.getInstance().hasDigest("com.example.weather-5"))
    }
}
