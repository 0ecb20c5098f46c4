/*
 * Runs UpdateManager2's update check, dialog, download and hand-off to the installer under
 * Robolectric against a local MarketServer whose clientUpdate answer a test changes before calling
 * check. Setup mounts storage with free space, grants storage permissions, reports Wi-Fi connected
 * and mobile disconnected, and resets the singleton's download task and both preference stores,
 * which would otherwise outlive a test. Nothing runs by itself: tests create the DownloadService
 * with createService, deliver each queued start command with runDownload, and build the dialog or
 * installer activity from the intents the code started, so the steps have to follow the order in
 * which the code queues those intents. GatedPackageInstaller lets a test hold the installer
 * between its parse and its write.
 */
package com.synetix.components.clientupdate

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.brilatia.arya.ui.shownTexts
import com.brilatia.arya.ui.waitFor
import com.brilatia.components.installer.NoOpInstallListener
import com.brilatia.components.installer.RecordingSession
import com.brilatia.components.installer.waitForStarted
import com.brilatia.components.installer.model.Options
import com.brilatia.components.installer.ui.InstallApksActivity
import com.brilatia.components.installer.utils.SharedPrefsHelper
import com.brilatia.stubs.server.MarketServer
import com.synetix.components.clientupdate.network.ClientInfo
import com.synetix.components.downloader.services.DownloadService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.Locale
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateManager2Test {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Started as each test instance is built, since JUnit makes a new instance for every test;
     * tearDown closes it.
     */
    private val server = MarketServer().start()
    /**
     * A running activity handed to UpdateManager2.init as its host.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Null until createService runs; tearDown destroys it if a test created it.
     */
    private var service: ServiceController<DownloadService>? = null

    @Before
    fun setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // okdownload checks the free space before it writes; the sandbox reports none.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 1000, 1000, 1000)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Mobile is reported down, so Wi-Fi is the only connected network.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, false))
        // Process-wide state that a new process would start without.
        UpdateManager2.getInstance().downloadTask = null
        // clear(true) empties the default preference store; the next line does the same for the
        // named "Installer" store.
        SharedPrefsHelper.getDefault(app).clear(true)
        SharedPrefsHelper.getNamed(app, "Installer").clear(true)
    }

    @After
    fun tearDown() {
        service?.destroy()
        // Debug logging is turned back off so it does not carry into the next test.
        UpdateManager2.setDebugEnabled(false)
        InstallApksActivity.getInstallingPaths().clear()
        server.close()
    }

    /** ClientUpdater.startUpdate's parameters, with the config URL on the stand-in server. */
    private fun check(showDialog: Boolean) {
        // The user agent falls back to an empty string when the http.agent property is unset.
        val clientInfo = ClientInfo(System.getProperty("http.agent") ?: "", "com.brilatia.arya", 6L, "", "en")
        // init starts the check against the server's auto_update config; showDialog is the only
        // parameter the tests vary.
        UpdateManager2.getInstance().init(
            app, host,
            UpdateParams.UpdateParamsBuilder()
                .setUrl(server.baseUrl + "/pure-api/config/auto_update")
                .setProjectName("lite")
                .setPackageName("com.brilatia.arya")
                .setVersionCode(6L)
                .setShowDialog(showDialog)
                .setInstallOptions(Options.Builder().locale(Locale.ENGLISH).theme(R.style.Theme_ClientUpdate)
                    .navigationBarColor(Color.BLACK).listener(NoOpInstallListener()).build())
                .setClientInfo(clientInfo)
                .setAutoDownload(false)
                .setLocale(Locale.ENGLISH)
                .setNotificationTitle("Arya update")
                .build()
        )
    }

    /** The download service that UpdateManager2.download starts, created as the system would. */
    private fun createService() {
        // peekNextStartedService leaves the intent queued, so the following nextStartedService
        // takes the same one the code started.
        waitFor("the download service") { shadowOf(app).peekNextStartedService() != null }
        service = Robolectric.buildService(DownloadService::class.java, shadowOf(app).nextStartedService).create()
    }

    /** Runs the task that DownloadManager.startDownload handed to the service. */
    private fun runDownload() {
        waitFor("the download task") { shadowOf(app).peekNextStartedService() != null }
        // Delivers the queued intent to the service created earlier as start command 1;
        // createService must have run first or service is null.
        service!!.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
    }

    private fun openDialog(): UpdateDialogActivity {
        waitFor("the update dialog") { shadowOf(app).peekNextStartedActivity() != null }
        // Taking the intent removes it from the queue, so a later wait sees only newer starts.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(UpdateDialogActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(UpdateDialogActivity::class.java, intent).setup().get()
    }

    /**
     * Fetches the served APK over HTTP on each read, for comparison with what reached disk or the
     * session.
     */
    private val served: ByteArray get() = URL(server.fileUrl("arya.apk")).readBytes()

    @Test
    fun newerVersionShowsTheDialogAndOkDownloadsAndInstalls() {

        check(showDialog = false)
        createService()
        val dialog = openDialog()
        assertEquals("New version 1.1", dialog.findViewById<TextView>(R.id.clientUpdateTitleTv).text.toString())
        assertEquals("New: faster downloads.", dialog.findViewById<TextView>(R.id.clientUpdateMsgTv).text.toString().trim())
        val ok = dialog.findViewById<Button>(R.id.clientUpdateOkBt)
        assertEquals(View.VISIBLE, ok.visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<Button>(R.id.clientUpdateCancelBt).visibility)
        // A full back press, down and up; a dialog that ignores it stays open.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(dialog.isFinishing)

        ok.performClick()
        runDownload()
        // The installer activity is started only after the download finishes.
        waitFor("the installer") { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(InstallApksActivity::class.java.name, install.component!!.className)
        val task = UpdateManager2.getInstance().downloadTask!!
        // The installer receives the downloaded file's absolute path in the install_file_path
        // extra.
        assertEquals(task.absolutePath, install.getStringExtra("install_file_path"))
        assertArrayEquals(served, File(task.absolutePath).readBytes())
        val bar = dialog.findViewById<ProgressBar>(R.id.clientUpdateProgressBar)
        assertEquals(View.VISIBLE, bar.visibility)
        // The progress bar shows the download's progress once it has run.
        assertTrue(bar.progress > 0)
    }

    /** The installer reports the parse (and the listener asks for a restart) before it opens the file. */
    @Test
    @Config(shadows = [RecordingSession::class, GatedPackageInstaller::class])
    fun restartThatReachesTheServiceFirstLeavesTheInstallWhole() {
        check(showDialog = false)
        createService()
        openDialog().findViewById<Button>(R.id.clientUpdateOkBt).performClick()
        runDownload()
        waitFor("the installer") { shadowOf(app).peekNextStartedActivity() != null }
        val path = UpdateManager2.getInstance().downloadTask!!.absolutePath
        val apk = served
        RecordingSession.written.clear()
        // Count 1 makes createSession block on the installer's thread until the test counts the
        // latch down.
        GatedPackageInstaller.gate = CountDownLatch(1)
        val screen = Robolectric.buildActivity(InstallApksActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The listener's restart reaches the service first; slow, it writes no whole file meanwhile.
        server.fileBytesPer100Ms = 1
        runDownload()
        // Opens the gate; the installer now creates its session and writes the file.
        GatedPackageInstaller.gate.countDown()
        val status = waitForStarted { it.action == InstallApksActivity.getInstallAction(app) }
        screen.newIntent(status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))

        // The session received the complete served APK under the file's name, so the restarted
        // download did not cut the file short.
        assertArrayEquals(apk, RecordingSession.written[File(path).name]!!.toByteArray())
        assertTrue("App installed" in shownTexts(screen.get()))
    }

    @Test
    fun versionNotNewerToastsOnlyOnAForcedCheck() {
        // Version 6 matches the app's own versionCode, so the server offers nothing newer.
        server.clientUpdate = server.clientUpdate.copy(versionCode = 6)
        // Only the debug log tells when the start check's answer has been handled.
        UpdateManager2.setDebugEnabled(true)
        check(showDialog = false)
        // Waits for the debug line logging the server's versionCode of 6.
        waitFor("the answer") { ShadowLog.getLogsForTag("ClientUpdateLog").any { it.msg.startsWith("server versionCode =6") } }
        // A check with showDialog false stays silent when there is no newer version.
        assertEquals(0, ShadowToast.shownToastCount())

        // With showDialog true the same answer produces a toast.
        check(showDialog = true)
        waitFor("the toast") { ShadowToast.shownToastCount() > 0 }
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast())
        // Neither a dialog nor a download was started.
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun marketAndOtherPlatformsOpenTheirUrl() {
        // Each pair is a platform value and the URL the OK button should open: a page on the
        // server for "other" and the store's details page for "market".
        for ((platform, url) in listOf("other" to server.baseUrl + "/pure-api/page/arya",
            "market" to "https://play.google.com/store/apps/details?id=com.brilatia.arya")) {
            // copy changes only the platform, leaving the version and text of the answer as
            // before.
            server.clientUpdate = server.clientUpdate.copy(platform = platform)
            check(showDialog = false)
            openDialog().findViewById<Button>(R.id.clientUpdateOkBt).performClick()

            // openDialog already took the dialog's intent, so the next start is the view intent
            // from the OK button.
            val view = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(url, view.dataString)
        }
    }

    @Test
    fun forcedUpdateThatCancelsExits() {
        // A forced update, where cancelling leaves the app rather than just closing the dialog.
        server.clientUpdate = server.clientUpdate.copy(forceUpdate = true)
        check(showDialog = false)
        createService()
        val dialog = openDialog()
        dialog.findViewById<Button>(R.id.clientUpdateCancelBt).performClick()

        assertTrue(dialog.isFinishing)
        val relaunch = shadowOf(app).nextStartedActivity
        // The relaunch intent carries FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The relaunched dialog finishes itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(UpdateDialogActivity::class.java, relaunch).setup().get().isFinishing)
    }

    @Test
    fun firstDownloadDownloadsInTheBackground() {
        // With update type first_download the file is fetched in the background without a dialog.
        server.clientUpdate = server.clientUpdate.copy(updateType = "first_download")
        check(showDialog = false)
        createService()
        runDownload()
        // The test uses update_type appearing in the default preferences as the sign that the
        // download has finished.
        waitFor("the download") { SharedPrefsHelper.getDefault(app).getString("update_type") == "first_download" }

        assertArrayEquals(served, File(UpdateManager2.getInstance().downloadTask!!.absolutePath).readBytes())
        assertNull(shadowOf(app).peekNextStartedActivity())

        // A later version on the server: the downloaded file is fetched again, not offered.
        server.clientUpdate = server.clientUpdate.copy(versionCode = 8)
        check(showDialog = false)
        // The newer version starts the download service again instead of offering the file on
        // disk.
        waitFor("the restart") { shadowOf(app).peekNextStartedService() != null }
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}

/** Holds the installer's session until [gate] opens, so a test can act between the parse and the write. */
@Implements(PackageInstaller::class)
class GatedPackageInstaller : ShadowPackageInstaller() {
    @Implementation
    public override fun createSession(params: PackageInstaller.SessionParams): Int {
        // Blocks the calling thread until the latch reaches zero; the default count of 0 lets
        // other tests pass straight through.
        gate.await()
        return super.createSession(params)
    }

    companion object {
        /**
         * Volatile because the test thread replaces the latch while the installer's thread reads
         * it.
         */
        @Volatile
        var gate = CountDownLatch(0)
    }
}
