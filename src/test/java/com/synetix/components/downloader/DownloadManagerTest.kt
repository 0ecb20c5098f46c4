/*
 * Runs one whole download through DownloadManager on Robolectric against a local MarketServer
 * file. The test initialises the manager with a Notifier and builds DownloadService from the start
 * intent that init queued. It then registers a task-change receiver and starts a task. Robolectric
 * does not deliver service intents, so the test hands the next queued intent to the service
 * itself. The statuses the receiver hears are collected until Success. The test then checks the
 * saved bytes, the path, the order of statuses, the progress, the notification title and the
 * database row.
 */
package com.synetix.components.downloader

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.util.Base64
import com.brilatia.arya.R
import com.brilatia.arya.ui.waitFor
import com.brilatia.stubs.server.MarketServer
import com.synetix.components.downloader.db.DownloadDatabase
import com.synetix.components.downloader.db.DownloadTask
import com.synetix.components.downloader.db.Extras
import com.synetix.components.downloader.db.enums.DownloadTaskStatus
import com.synetix.components.downloader.misc.DownloadTaskChangeReceiver
import com.synetix.components.downloader.misc.Notifier
import com.synetix.components.downloader.services.DownloadService
import com.synetix.components.downloader.utils.DownloadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadManagerTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes one test instance per test, so each test gets its own server, which tearDown
     * closes.
     */
    private val server = MarketServer().start()

    @After
    fun tearDown() = server.close()

    /** The client's self-update, as UpdateManager2.download and downloadInBackground run it. */
    @Test
    fun selfUpdateDownloadReportsThroughTheTaskChangeReceiver() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // okdownload checks the free space before it writes; the sandbox reports none.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 1000, 1000, 1000)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only the TYPE_MOBILE entry is set, as disconnected and neither available nor connected,
        // before the manager is initialised.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, false))
        // The check after the service is created requires that notifyChanged has already fired by
        // then.
        var ready = false
        DownloadManager.init(app, OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS), object : Notifier {
            override fun notifyChanged() {
                ready = true
            }
        })
        // init only queued a start intent; the service is built with that intent and onCreate is
        // run here, since Robolectric starts no services itself.
        val service = Robolectric.buildService(DownloadService::class.java, shadowOf(app).nextStartedService).create()
        assertTrue(ready && DownloadManager.isServiceRunning())

        // Copy-on-write, so reads made while waiting see a consistent list even while the receiver
        // is adding to it.
        val statuses = CopyOnWriteArrayList<DownloadTaskStatus>()
        var last: DownloadTask? = null
        val receiver = DownloadTaskChangeReceiver.TaskChangeReceiverImpl(app, object : DownloadTaskChangeReceiver.TaskListener {
            override fun onTaskChanged(task: DownloadTask) {
                statuses.add(task.downloadTaskStatus)
                last = task
            }
        })
        receiver.register()
        // The _fn parameter carries the file name in Base64 with NO_WRAP, so no line break enters
        // the URL; the fileName step below decodes it back to "arya.apk".
        val url = server.fileUrl("arya.apk") + "?_fn=" + Base64.encodeToString("arya.apk".toByteArray(), Base64.NO_WRAP)
        // File(...).name keeps only the last part of the decoded name, so "arya.apk" stays
        // "arya.apk" and a name with folders would lose them.
        val builder = DownloadTask.Builder().url(url).showNotification(true).headers(Extras(LinkedHashMap()))
            .resumable(true).notificationIntent(Intent(Intent.ACTION_VIEW, Uri.EMPTY))
            .extras(Extras(mapOf("com.brilatia.arya" to "7"))).notificationTitle("Arya update")
            .fileName(File(String(Base64.decode(Uri.parse(url).getQueryParameter("_fn"), Base64.DEFAULT))).name)
        // Idling the main looper runs the launched startDownload until it has queued its service
        // intent, which is then handed to onStartCommand with start id 1.
        CoroutineScope(Dispatchers.Main).launch { DownloadManager.startDownload(app, builder) }
        shadowOf(Looper.getMainLooper()).idle()
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        // statuses.distinct() below collapses repeats such as many Downloading updates, so the
        // order checked is Waiting, Preparing, Downloading, Success.
        waitFor("success") { statuses.lastOrNull() == DownloadTaskStatus.Success }
        receiver.unregister()

        val task = last!!
        val served = URL(server.fileUrl("arya.apk")).readBytes()
        // The saved file must equal, byte for byte, what the server gives for the same URL without
        // _fn.
        assertArrayEquals(served, File(task.absolutePath).readBytes())
        // The file lands in the public Downloads folder under the decoded name.
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "arya.apk").path, task.absolutePath)
        assertEquals(listOf(DownloadTaskStatus.Waiting, DownloadTaskStatus.Preparing, DownloadTaskStatus.Downloading,
            DownloadTaskStatus.Success), statuses.distinct())
        // percent compares currentOffset with totalLength; a finished task gives 100.
        assertEquals(100, DownloadUtils.percent(task.currentOffset, task.totalLength))
        // The finished task can still be found by its id after Success.
        assertEquals(task.id, DownloadManager.findTaskById(task.id)!!.id)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification may come after the Success broadcast, so it is waited for under the
        // task's notificationId and matched on the builder's title.
        waitFor("the complete notification") {
            manager.getNotification(task.notificationId)?.extras?.getCharSequence("android.title")?.toString() == "Arya update"
        }
        // The database write is likewise waited for, matching both the id and the Success status.
        waitFor("the stored row") {
            DownloadDatabase.getDatabase().getTaskDao().getAllTasks()
                .any { it.id == task.id && it.downloadTaskStatus == DownloadTaskStatus.Success }
        }
        // The service was created by hand, so onDestroy is run by hand as well.
        service.destroy()
    }
}
