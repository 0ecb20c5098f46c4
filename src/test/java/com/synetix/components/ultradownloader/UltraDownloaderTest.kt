/*
 * Drives UltraDownloader end to end on Robolectric against a local MarketServer, or against a
 * throttled MockWebServer for the pause test. setUp initialises the downloader, creates
 * DownloadService and hands over every service intent the app has queued. deliver() must follow
 * each UltraDownloader call that sends an intent, because Robolectric does not deliver them. The
 * shared changes list records each status and downloaded size the receiver hears, and tests wait
 * on its last status before they check files, notifications, rows and the task list. The prompt
 * tests answer PermissionDialogs on a separate looper thread and check that refused or interrupted
 * storage permission queues no download.
 */
package com.synetix.components.ultradownloader

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.webkit.URLUtil
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brilatia.arya.R
import com.brilatia.arya.ui.waitFor
import com.brilatia.stubs.server.MarketFiles
import com.brilatia.stubs.server.MarketServer
import com.synetix.components.appbase.PermissionActivity
import com.synetix.components.appbase.permission.PermissionHelper
import com.synetix.components.ultradownloader.db.AppKey
import com.synetix.components.ultradownloader.db.DownloadDatabase
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.Extras
import com.synetix.components.ultradownloader.db.TaskRecord
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.misc.TaskStateBroadcaster
import com.synetix.components.ultradownloader.services.DownloadService
import com.synetix.components.ultradownloader.utils.PermissionDialogs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UltraDownloaderTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: MarketServer
    /**
     * The restart test swaps in a new controller, so tearDown destroys whichever service is
     * current.
     */
    private lateinit var service: ServiceController<DownloadService>
    /**
     * Each delivered command takes the next id (1, 2, 3, ...), in the way the system numbers start
     * requests.
     */
    private var startId = 0
    /**
     * Each entry pairs a status with downloadedSize at that change. The list is copy-on-write so
     * the test thread can read it while the receiver adds to it.
     */
    private val changes = CopyOnWriteArrayList<Pair<DownloadTaskStatus, Long>>()
    /**
     * Built on first use, which is the register() call at the end of setUp, after init has run.
     */
    private val receiver by lazy {
        TaskStateBroadcaster.TaskChangeReceiver(app, object : TaskStateBroadcaster.TaskChangeListener {
            override fun onTaskChanged(task: DownloadTask) {
                changes.add(task.status to task.downloadedSize)
            }
        })
    }

    @Before
    fun setUp() {
        // Storage state, write permission and a Wi-Fi network are set before init and before the
        // service is created, so both already see them.
        server = MarketServer().start()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        network(mobile = false)
        UltraDownloader.init(app)
        service = Robolectric.buildService(DownloadService::class.java).create()
        // Hands over whatever start intents init queued, before any test starts a task.
        deliver()
        receiver.register()
    }

    @After
    fun tearDown() {
        // Undoes setUp in reverse order.
        receiver.unregister()
        service.destroy()
        server.close()
    }

    /**
     * With mobile true, the active network is a connected TYPE_MOBILE and the mobile entry is
     * available and connected. With false, the active network is Wi-Fi and the mobile entry is
     * disconnected and unavailable.
     */
    private fun network(mobile: Boolean) {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val type = if (mobile) ConnectivityManager.TYPE_MOBILE else ConnectivityManager.TYPE_WIFI
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true))
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
            if (mobile) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, mobile, mobile))
    }

    /** Hands the intents UltraDownloader sent to the service, as the system would. */
    private fun deliver() {
        // Drains the queue: each service start made since the last call is delivered once, in
        // order, and the loop returns when none is left.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            service.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /**
     * This is null before any change has been heard.
     */
    private fun lastStatus() = changes.lastOrNull()?.first

    /**
     * These are the rows in the database, which the tests compare with the tasks held in memory.
     */
    private fun storedTasks() = DownloadDatabase.database.getDownloadTaskDao().getAllTasks()

    /** What DownloadManagerHelper.startDownloadWithCheck hands to UltraDownloader for one APK. */
    private fun startApk(baseUrl: String, name: String, fileName: String? = name) {
        // For "com.example.notes_3.apk" the APK is at <base>/files/com.example.notes_3.apk and its
        // torrent is at the same URL plus ".torrent".
        val url = "$baseUrl/files/$name"
        // The record lists the torrent URL and the APK URL, and carries a time 3,600,000 ms (an
        // hour) ahead of now.
        val record = TaskRecord(name, "apk", "$url.torrent", null, 0, url, emptyList(), 2, listOf(url),
            System.currentTimeMillis() + 3_600_000, AppKey("$name-1", "com.example.notes", 1, ""))
        val builder = DownloadTask.Builder().apply {
            setDownloadInfo(record)
            setExtras(Extras(mapOf("key_apk_params" to "{}")))
            setTitle("Quick Notes")
            setShowNotification(true)
            // A null fileName leaves the name unset, which the folder-clash test relies on.
            fileName?.let { setFileName(it) }
            setNotificationIntent(Intent(Intent.ACTION_VIEW))
        }
        // Idling the main looper lets the launched startDownload run until it sends its service
        // intent, which deliver() then hands over.
        CoroutineScope(Dispatchers.Main).launch { UltraDownloader.startDownload(app, builder, false, false) }
        shadowOf(Looper.getMainLooper()).idle()
        deliver()
    }

    /**
     * single() fails the test if the downloader holds no task or more than one.
     */
    private fun task() = UltraDownloader.getActiveTasks().single()

    @Test
    fun torrentDownloadLandsCompleteWithStatusesInOrder() {
        val name = "com.example.notes_3.apk"
        startApk(server.baseUrl, name)
        waitFor("success") { lastStatus() == DownloadTaskStatus.Success }

        val served = URL(server.fileUrl(name)).readBytes()
        val file = File(task().absolutePath)
        // The APK is saved directly in the public Downloads folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.parentFile)
        assertArrayEquals(served, file.readBytes())
        // distinct() keeps first appearances, so repeated Downloading updates collapse into one
        // place in the order.
        val order = changes.map { it.first }.distinct()
        assertEquals(listOf(DownloadTaskStatus.Start, DownloadTaskStatus.TorrentReady,
            DownloadTaskStatus.Downloading, DownloadTaskStatus.Success), order)
        // The last change heard reports the full file length as downloaded.
        assertEquals(served.size.toLong(), changes.last().second)
        waitFor("the stored row") { storedTasks().singleOrNull()?.status == DownloadTaskStatus.Success }
        // Once the row shows Success, its stored totalLength equals the served size.
        assertEquals(served.size.toLong(), storedTasks().single().totalLength)
    }

    @Test
    fun aNameTakenInTheFolderGivesANewNameAndPath() {
        val name = "com.example.notes_3.apk"
        // Without a given name the task takes one from its torrent's URL.
        val taken = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            URLUtil.guessFileName(server.fileUrl("$name.torrent"), null, null))
        // The Downloads folder may not exist yet, so it is made before the clashing file is
        // written.
        taken.parentFile!!.mkdirs()
        taken.writeText("older")
        // With no name given, the task would take the same name as the file just written.
        startApk(server.baseUrl, name, fileName = null)
        waitFor("success") { lastStatus() == DownloadTaskStatus.Success }

        // The task's fileName agrees with the name in its actual path, so the new name reached
        // both.
        assertEquals(File(task().absolutePath).name, task().fileName)
        assertArrayEquals(URL(server.fileUrl(name)).readBytes(), File(task().absolutePath).readBytes())
        // The file that was already there is left untouched.
        assertEquals("older", taken.readText())
    }

    @Test
    fun pauseStopsResumeContinuesFromTheOffsetAndDeleteRemovesAll() {
        // The market server answers at once; pausing needs a file that arrives slowly.
        val bytes = ByteArray(512 * 1024) { (it * 31 % 251).toByte() }
        // This records every Range header the slow server receives, in order, so the resume
        // request can be checked.
        val ranges = CopyOnWriteArrayList<String>()
        val slow = MockWebServer()
        // Torrent requests get a torrent built from the same bytes, pointing at the slow APK URL.
        // Every other request must carry a closed byte range, which is answered with 206 and
        // exactly those bytes.
        slow.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path!!.endsWith(".torrent")) {
                    return MockResponse().setBody(Buffer().write(MarketFiles.torrent("slow.apk", bytes, slow.url("/files/slow.apk").toString())))
                }
                // A request without Range, or with an open-ended range that the regex does not
                // match, fails here through !!.
                val range = request.getHeader("Range")!!
                ranges.add(range)
                // For "bytes=0-524287", first is 0 and last is 524287, so the body is 524,288
                // bytes starting at 0.
                val (first, last) = Regex("bytes=(\\d+)-(\\d+)").matchEntire(range)!!.destructured
                // At 16 KiB per 100 ms, the 512 KiB file takes 32 steps, about 3.2 s, which leaves
                // time to pause partway through.
                return MockResponse().setResponseCode(206)
                    .setBody(Buffer().write(bytes, first.toInt(), last.toInt() - first.toInt() + 1))
                    .throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS)
            }
        })
        slow.start()
        try {
            // trimEnd drops the trailing slash, so startApk's "$baseUrl/files/..." gets only one
            // slash.
            startApk(slow.url("/").toString().trimEnd('/'), "slow.apk")
            // The test waits until some bytes have arrived, so the progress notification has a
            // value to show.
            waitFor("progress") { changes.any { it.first == DownloadTaskStatus.Downloading && it.second > 0 } }
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(task().notificationId)
            assertEquals("Quick Notes", notification.extras.getCharSequence("android.title").toString())
            // While the download runs, progress lies strictly between 0 and 100.
            assertTrue(notification.extras.getInt("android.progress") in 1..99)
            // pauseTask only queues a service intent; deliver() hands it to the service.
            UltraDownloader.pauseTask(app, task().id)
            deliver()
            waitFor("stop") { lastStatus() == DownloadTaskStatus.Stop }
            val file = File(task().absolutePath)
            // The file length is the paused offset. It must not have grown 300 ms later, which
            // shows the transfer really stopped.
            val offset = file.length()
            Thread.sleep(300)
            assertEquals(offset, file.length())
            // Some, but not all, of the bytes arrived before the pause.
            assertTrue(offset in 1 until bytes.size)

            UltraDownloader.resumeTask(app, task().id)
            deliver()
            waitFor("success") { lastStatus() == DownloadTaskStatus.Success }
            // The resumed request asks from the paused offset to the last byte; a pause at 200000
            // would give "bytes=200000-524287".
            assertEquals("bytes=$offset-${bytes.size - 1}", ranges.last())
            // The bytes kept from before the pause and the resumed bytes together rebuild the file
            // exactly.
            assertArrayEquals(bytes, file.readBytes())

            UltraDownloader.deleteTask(app, task().id, true)
            deliver()
            waitFor("delete") { lastStatus() == DownloadTaskStatus.Delete }
            // The database row goes as well as the file and the in-memory task.
            waitFor("the row to go") { storedTasks().isEmpty() }
            assertFalse(file.exists())
            assertTrue(UltraDownloader.getActiveTasks().isEmpty())
        } finally {
            // Runs in finally, so the MockWebServer stops even when an assertion fails.
            slow.shutdown()
        }
    }

    @Test
    fun progressNotificationAndTasksReadBackAfterRestart() {
        val name = "com.example.weather_5.apk"
        startApk(server.baseUrl, name)
        waitFor("success") { lastStatus() == DownloadTaskStatus.Success }
        // The progress notification kept the service in the foreground until the download ended.
        assertEquals(task().notificationId, shadowOf(service.get()).lastForegroundNotificationId)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("the complete notification") {
            // The completed notification keeps the same id, with q_download_complete as its text.
            manager.getNotification(task().notificationId)?.extras?.getCharSequence("android.text")?.toString() ==
                app.getString(R.string.q_download_complete)
        }
        waitFor("the stored row") { storedTasks().singleOrNull()?.status == DownloadTaskStatus.Success }

        val before = task()
        // A new service stands in for a restart. The task must come back as a new object with the
        // same id, status and path.
        service.destroy()
        service = Robolectric.buildService(DownloadService::class.java).create()
        assertTrue(UltraDownloader.isServiceRunning())
        val after = task()
        assertNotSame(before, after)
        assertEquals(before.id, after.id)
        assertEquals(DownloadTaskStatus.Success, after.status)
        assertEquals(before.absolutePath, after.absolutePath)
        // The reloaded currentOffset equals the old totalLength, so the finished download reads
        // back as complete.
        assertEquals(before.totalLength, after.currentOffset)
    }

    /** Builds the dialog on a looper thread of its own, presses [which] and returns the check's answer. */
    private fun answer(which: Int, check: () -> Boolean): Boolean {
        // This stays null if check() never returned, and result!! then fails the test.
        var result: Boolean? = null
        val thread = Thread {
            Looper.prepare()
            // This is posted before check() runs, so the click lands inside the dialog's loop.
            Handler(Looper.myLooper()!!).post {
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
            }
            result = check()
        }
        thread.start()
        thread.join(10_000)
        return result!!
    }

    @Test
    fun cellularAndStoragePromptsAnswerThroughTheDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            .apply { setTheme(R.style.Theme_AppCompat_Light) }
        // With setUp's Wi-Fi, the check must answer true without a dialog, since nothing on this
        // thread could press one.
        assertTrue(PermissionDialogs.checkMobileNetworkAllowed(activity, false))
        network(mobile = true)
        // On cellular the check asks: the positive button gives true and the neutral button gives
        // false.
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE) { PermissionDialogs.checkMobileNetworkAllowed(activity, false) })
        assertFalse(answer(DialogInterface.BUTTON_NEUTRAL) { PermissionDialogs.checkMobileNetworkAllowed(activity, false) })

        // With write permission denied, startDownload shows a hint dialog on the main looper
        // instead of starting a download.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        network(mobile = false)
        CoroutineScope(Dispatchers.Main).launch {
            UltraDownloader.startDownload(activity, DownloadTask.Builder(), false, false)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.q_hint), dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button opens the app's details page in Settings, and no service intent was
        // queued.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun anInterruptedPermissionRequestStartsNoDownload() {
        // Both storage permissions are denied, so startDownload has to request them through
        // PermissionActivity.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        CoroutineScope(Dispatchers.Main).launch { UltraDownloader.startDownload(activity, DownloadTask.Builder(), true, true) }
        // Idling lets startDownload reach its permission request.
        shadowOf(Looper.getMainLooper()).idle()
        // The system answers a request that was interrupted with no permissions and no results.
        activity.onRequestPermissionsResult(PermissionHelper.STORAGE, emptyArray(), IntArray(0))
        shadowOf(Looper.getMainLooper()).idle()
        // An empty result counts as refused, so no service intent follows.
        assertEquals(null, shadowOf(app).nextStartedService)
    }
}
