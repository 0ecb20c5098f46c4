/*
 * Robolectric tests for the download manager tab, driven by real downloads from the market server
 * through UltraDownloader. A fresh ManagerDevice per test gives the application, waits and service
 * control, and tearDown stops the services and resets the server's file rate so the next test
 * starts clean. update() asks the repository which update to offer, openDownloads() opens the tab
 * the way the download notification does, and rowTexts() reads the visible rows top to bottom. The
 * tests cover a list filled by a service started later, and a row's pause, resume, install and
 * delete.
 */
package com.brilatia.arya.ui.fragment

import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.shownTexts
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.checkbox.isCheckPromptChecked
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.download.DownloadTaskBundle
import com.brilatia.arya.ui.misc.navigation.MainIntentFactory
import com.brilatia.components.installer.ui.InstallApksActivity
import com.synetix.components.appmarket.core.misc.InstalledPackage
import com.synetix.components.appmarket.ok.AppMarketRepository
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTaskFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    private lateinit var device: ManagerDevice

    @Before
    fun setUp() {
        device = ManagerDevice()
    }

    @After
    fun tearDown() {
        // Resets the rate that the second test raises to 16 for the next test, which shares the
        // server.
        Market.server.fileBytesPer100Ms = 0
        device.stopServices()
    }

    /** What the update list offers for [packageName] installed at [versionCode]: the bundle its update button downloads. */
    private fun update(packageName: String, versionCode: Long): DownloadTaskBundle = runBlocking {
        val update = AppMarketRepository.updateAppsAsync(device.app, listOf(InstalledPackage(packageName, versionCode, false, null)), 1)
            .data!!.single()
        DownloadTaskBundle.fromAppUpdate(update)!!
    }

    /** The download notification's way in: the manager tab on its downloads page. */
    private fun openDownloads(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainIntentFactory.getDownloadManagerIntent(device.app))
            .setup().get()
        return main to findFragment<DownloadTaskFragment>(main)!!.requireView().findViewById(R.id.download_recycler_view)
    }

    /**
     * Shown texts of each child in view order, so a section header such as "Downloaded(1)" comes
     * before its row's texts.
     */
    private fun rowTexts(list: RecyclerView) = (0 until list.childCount).flatMap { shownTexts(list.getChildAt(it)) }

    /** Downloads: a download kept by an earlier run is listed once the download service, not running yet, comes up. */
    @Test
    fun listFillsWhenTheServiceComesUp() {
        // An earlier activity finishes a download and then stops the services, so the list opened
        // afterwards has a stored task but no running service.
        val earlier = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        device.deliver()
        DownloadManagerHelper.startDownload(earlier, update("com.example.weather", 4))
        device.waitFor("the finished download") { UltraDownloader.getActiveTasks().any { it.status == DownloadTaskStatus.Success } }
        device.stopServices()

        val (_, list) = openDownloads()
        // Right after opening the list is still empty, and it fills only once the service comes
        // up.
        assertEquals(0, list.childCount)
        device.waitFor("the listed download") { list.childCount > 0 }
        assertEquals(listOf("Downloaded(1)", "Sky Weather", "Completed", "Install"), rowTexts(list))
    }

    /** Downloads: a running download shows its progress, pauses and resumes from its row, installs when done, and is deleted with its file. */
    @Test
    fun rowPausesResumesInstallsAndDeletes() {
        // installed from the row, not on its own when the download ends
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("key_install_option", "never").apply()
        val (main, list) = openDownloads()
        // Waits for the screen and the running download service before starting, so the list can
        // receive the task's progress.
        device.waitFor("the empty list") { shownTexts(main).isNotEmpty() && UltraDownloader.isServiceRunning() }
        // 16 bytes per 100 ms keeps the download slow enough to pause while it is still running.
        Market.server.fileBytesPer100Ms = 16
        DownloadManagerHelper.startDownload(main, update("com.example.notes", 2))
        device.waitFor("the progress") { (list.findViewById<ProgressBar>(R.id.progress_bar1)?.progress ?: 0) > 0 }
        assertEquals("Downloading(1)", rowTexts(list).first())

        // On a running row, download_bt1 pauses; the task goes to Stop and the button reads
        // "Continue".
        list.findViewById<View>(R.id.download_bt1).performClick()
        device.waitFor("the pause") { UltraDownloader.getActiveTasks().single().status == DownloadTaskStatus.Stop }
        device.waitFor("the paused row") { list.findViewById<TextView>(R.id.download_bt1)?.text == "Continue" }

        // The rate is reset before resuming, so the remaining bytes arrive and the row moves under
        // "Downloaded(1)".
        Market.server.fileBytesPer100Ms = 0
        list.findViewById<View>(R.id.download_bt1).performClick()
        device.waitFor("the finished row") { rowTexts(list).contains("Downloaded(1)") }
        assertEquals(listOf("Downloaded(1)", "Quick Notes", "Completed", "Install"), rowTexts(list))
        val file = File(UltraDownloader.getActiveTasks().single().absolutePath)
        assertTrue(file.isFile)

        // With the install option set to "never", the install only starts from download_bt2 on the
        // row, and it opens InstallApksActivity.
        list.findViewById<View>(R.id.download_bt2).performClick()
        assertEquals(InstallApksActivity::class.java.name, shadowOf(device.app).nextStartedActivity.component!!.className)

        // The delete dialog's check prompt starts checked; confirming removes the task, hides the
        // list and deletes the downloaded file.
        list.findViewById<View>(R.id.delete_iv2).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isCheckPromptChecked())
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        device.waitFor("the emptied list") { UltraDownloader.getActiveTasks().isEmpty() && !list.isShown }
        assertFalse(file.exists())
    }
}
