/*
 * Robolectric test of the debug panel, reached through the main toolbar's settings and the
 * settings toolbar's debug item. Every screen here is rebuilt from the activity start Robolectric
 * recorded and checked to be CommonSingleActivity. Helpers write crash reports with chosen ages
 * into AppFileDirs.crashDir and finish one download through the market repository and
 * DownloadManagerHelper. ManagerDevice.waitFor drives the background work. The tests check the
 * panel's rows, the crash log list and log screen, the export failure toast, and the anti-spider
 * switch's effect on the market server calls.
 */
package com.brilatia.arya.ui.fragment.debug_frag

import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.openRanking
import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getListAdapter
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.CommonSingleActivity
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.activity.SettingActivity
import com.brilatia.arya.ui.activity.SplashActivity
import com.brilatia.arya.ui.fragment.ManagerDevice
import com.brilatia.arya.ui.fragment.adapter.CmsMultiItemAdapter
import com.brilatia.arya.ui.fragment.findFragment
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.download.DownloadTaskBundle
import com.brilatia.arya.utils.io.AppFileDirs
import com.synetix.components.appmarket.core.misc.InstalledPackage
import com.synetix.components.appmarket.ok.AppMarketClient
import com.synetix.components.appmarket.ok.AppMarketRepository
import com.brilatia.stubs.server.MarketServer
import okhttp3.HttpUrl
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DebugFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * Fresh per test; downloads and the update check need its delivery of service starts.
     */
    private lateinit var device: ManagerDevice

    @Before
    fun setUp() {
        device = ManagerDevice()
    }

    @After
    fun tearDown() = device.stopServices()

    /** Main toolbar, settings, then the settings toolbar's debug entry. */
    private fun openDebug(): CommonSingleActivity {
        // MainActivity is only the way in: its settings item records the SettingActivity start.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.action_setting, 0)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(device.app).nextStartedActivity).setup().get()
        // The debug item lives on the settings toolbar and records a CommonSingleActivity start,
        // which open rebuilds.
        settings.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.action_debug, 0)
        return open(shadowOf(device.app).nextStartedActivity)
    }

    private fun open(intent: Intent): CommonSingleActivity {
        // Fails fast when the recorded start is for another screen, before building anything.
        assertEquals(CommonSingleActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CommonSingleActivity::class.java, intent).setup().get()
    }

    /** A crash report written by an earlier run, [age] ms old. */
    private fun crashReport(name: String, text: String, age: Long) = File(AppFileDirs.crashDir, name).apply {
        writeText(text)
        // The modification time is set back by age, so 1_000 ms is newer than 60_000 ms and sorts
        // first.
        setLastModified(System.currentTimeMillis() - age)
    }

    /** A finished download of Quick Notes, started as its update button starts it. */
    private fun finishedDownload(host: MainActivity) {
        val update = runBlocking {
            // Asks the market for updates to com.example.notes at version 2; single() fails unless
            // exactly one update comes back.
            AppMarketRepository.updateAppsAsync(device.app, listOf(InstalledPackage("com.example.notes", 2, false, null)), 1).data!!.single()
        }
        // The bundle comes from the same update object that the update button uses; !! fails if no
        // bundle can be made from it.
        DownloadManagerHelper.startDownload(host, DownloadTaskBundle.fromAppUpdate(update)!!)
        // Waits until some task reaches DownloadTaskStatus.Success, which needs the download
        // service started through deliver.
        device.waitFor("the download") { UltraDownloader.getActiveTasks().any { it.status == DownloadTaskStatus.Success } }
    }

    /** Debug: market base URL, deleting all tasks with their files, the test crash, the crash logs and one log's text and export, the app cache cleared. */
    @Test
    fun debugPanelActsOnEachRow() {
        crashReport("crash_old.txt", "old report", 60_000)
        crashReport("crash_new.txt", "Message:boom\n", 1_000)
        // A MainActivity is built only to host the download start.
        finishedDownload(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // The single finished task's file, which "Delete all tasks" must remove.
        val downloaded = File(UltraDownloader.getActiveTasks().single().absolutePath)
        val debug = openDebug()

        val baseUrl = debug.findViewById<TextView>(R.id.market_base_url_tv)
        // The row's label shows the base URL in use, which is the stub server's.
        assertEquals("Market base URL(${Market.server.baseUrl})", baseUrl.text.toString())
        baseUrl.performClick()
        val choices = (ShadowDialog.getLatestDialog() as MaterialDialog).getListAdapter()!!
        // The chooser dialog offers exactly one base URL.
        assertEquals(1, choices.itemCount)

        val deleteAll = debug.findViewById<TextView>(R.id.delete_all_task_tv)
        // The label counts the tasks: one before deleting, none shown after.
        assertEquals("Delete all tasks(1)", deleteAll.text.toString())
        deleteAll.performClick()
        device.waitFor("no task") { UltraDownloader.getActiveTasks().isEmpty() }
        assertFalse(downloaded.exists())
        assertEquals("Delete all tasks", deleteAll.text.toString())

        // The crash row throws on purpose; runCatching catches it so the test can check its
        // message.
        val crash = runCatching { debug.findViewById<TextView>(R.id.click_crash_tv).performClick() }.exceptionOrNull()
        assertEquals("test firebase crash!", crash?.message)

        debug.findViewById<TextView>(R.id.error_logo_tv).performClick()
        val logs = open(shadowOf(device.app).nextStartedActivity)
        val list = findFragment<CrashLogListFragment>(logs)!!.requireView().findViewById<RecyclerView>(R.id.crash_recycler_view)
        // Two reports were written, and both must be listed.
        device.waitFor("the crash logs") { list.childCount == 2 }
        // Newest first, by modification time.
        assertEquals("crash_new.txt", list.getChildAt(0).findViewById<TextView>(R.id.crash_name_tv).text.toString())
        assertEquals("crash_old.txt", list.getChildAt(1).findViewById<TextView>(R.id.crash_name_tv).text.toString())

        list.getChildAt(0).performClick()
        val log = open(shadowOf(device.app).nextStartedActivity)
        val text = log.findViewById<TextView>(R.id.crash_log_info_tv)
        device.waitFor("the log's text") { text.text.isNotEmpty() }
        // The log screen shows the file's text unchanged.
        assertEquals("Message:boom\n", text.text.toString())
        log.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.action_share_log_file, 0)
        val share = shadowOf(device.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing wraps an ACTION_SEND intent in a chooser, under EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        // 4096 bytes in the cache folder give the clear row a size to show.
        File(device.app.cacheDir, "cached.bin").writeBytes(ByteArray(4096))
        // The panel is opened again so that its cache size is measured after the file exists.
        val debugAgain = openDebug()
        val cache = debugAgain.findViewById<TextView>(R.id.clear_app_cache_tv)
        // The size is computed in the background; a "(" in the label shows it has arrived.
        device.waitFor("the cache size") { cache.text.contains("(") }
        cache.performClick()
        // After clearing, the label drops the size, and the cache folder is empty or missing.
        device.waitFor("the cleared cache") { cache.text.toString() == "Clear the app cache" }
        assertTrue(device.app.cacheDir.listFiles().isNullOrEmpty())
    }

    /** Export as a picture without the storage permission: one failure toast, not two. */
    @Test
    fun failedExportToastsOnce() {
        // One report is enough to reach a log screen.
        crashReport("crash_new.txt", "Message:boom\n", 1_000)
        val debug = openDebug()
        debug.findViewById<TextView>(R.id.error_logo_tv).performClick()
        val logs = open(shadowOf(device.app).nextStartedActivity)
        val list = findFragment<CrashLogListFragment>(logs)!!.requireView().findViewById<RecyclerView>(R.id.crash_recycler_view)
        device.waitFor("the crash log") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val log = open(shadowOf(device.app).nextStartedActivity)
        device.waitFor("the log's text") { log.findViewById<TextView>(R.id.crash_log_info_tv).text.isNotEmpty() }

        // Permissions are taken away only after the log has loaded, so only the export meets the
        // denial.
        shadowOf(device.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        log.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.action_share_image, 0)
        device.waitFor("the toast") { ShadowToast.shownToastCount() > 0 }
        // One more simulated second lets a second toast, if one were posted late, be counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Failed", ShadowToast.getTextOfLatestToast())
    }

    /** The rows of the Ranking tab's first list, as a fresh start of the app shows them. */
    private fun rankingRows(): List<String?> {
        // openRanking starts the app fresh; the second item of its pair is the fragment that holds
        // the ranking list.
        val adapter = openRanking().second.requireView().findViewById<RecyclerView>(R.id.cms_recycler_view).adapter as CmsMultiItemAdapter
        device.waitFor("the hot games") { adapter.data.isNotEmpty() }
        // Labels can be null for rows without app info.
        return adapter.data.map { it.appInfo?.label }
    }

    /** The anti-spider switch restarts the app; then the market calls carry cf=1 and pass the challenge, and switched off they carry no cf. */
    @Test
    fun antiSpiderSwitchTakesEffectAfterTheRestart() {
        // Turning the switch on restarts through SplashActivity; the setting is expected to apply
        // only to calls made after that.
        openDebug().findViewById<SwitchCompat>(R.id.anti_spider_sw).performClick()
        assertEquals(SplashActivity::class.java.name, shadowOf(device.app).nextStartedActivity.component!!.className)
        // The call count is taken before loading, so drop keeps only the calls this load makes.
        val calls = Market.server.marketCalls.size
        assertEquals("Block Puzzle", rankingRows().first())
        // Every later market call carries cf=1.
        assertEquals(setOf("1"), Market.server.marketCalls.drop(calls).map { it.queryParameter("cf") }.toSet())
        // The client's cookie jar holds the server's clearance cookie for the base URL, so the
        // challenge was passed.
        val jar = AppMarketClient.instance.cookieJar!!.loadForRequest(HttpUrl.parse(Market.server.baseUrl)!!)
        assertTrue(jar.any { it.name() == MarketServer.CLEARANCE_COOKIE })

        openDebug().findViewById<SwitchCompat>(R.id.anti_spider_sw).performClick()
        // The restart start is consumed and not checked.
        shadowOf(device.app).nextStartedActivity
        val callsOff = Market.server.marketCalls.size
        assertEquals("Block Puzzle", rankingRows().first())
        // With the switch off, no later call has a cf parameter, so queryParameter gives null for
        // each.
        assertEquals(setOf(null), Market.server.marketCalls.drop(callsOff).map { it.queryParameter("cf") }.toSet())
    }
}
