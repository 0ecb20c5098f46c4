/*
 * Drives the installer screen end to end under Robolectric: a view intent for an APK content URI
 * is handed off, the APK is copied out of the URI, its bytes are written into a recorded
 * package-installer session, and status results are fed back to the screen as new intents. Setup
 * mounts external storage and clears the recorded session bytes and FileProvider's cached roots,
 * and teardown empties the installing-paths collection kept on InstallApksActivity itself, so no
 * state carries between tests. The steps must run in order, because each one waits for the
 * activity start that the previous step triggered.
 */
package com.brilatia.components.installer.ui

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.brilatia.components.installer.R
import com.brilatia.components.installer.RecordingSession
import com.brilatia.components.installer.buildApk
import com.brilatia.components.installer.clearFileProviderCache
import com.brilatia.components.installer.waitFor
import com.brilatia.components.installer.waitForStarted
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [RecordingSession::class])
class InstallApksActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The APK is built under the external storage directory, so the shadow state is set to
        // mounted before any test touches it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        RecordingSession.written.clear()
        clearFileProviderCache()
    }

    @After
    fun tearDown() {
        InstallApksActivity.getInstallingPaths().clear()
    }

    @Test
    fun viewOfAnApkInstallsItAndShowsTheOutcome() {
        // With versionCode 1, buildApk writes versionName "1.1" and names the file
        // com.example.view.apk.
        val apk = buildApk(File(Environment.getExternalStorageDirectory(), "Download"), "com.example.view", 1)
        // FileProvider throws IllegalArgumentException when no provider with this authority covers
        // the file's folder, so this authority has to match the app's declared provider.
        val uri = FileProvider.getUriForFile(app, "com.brilatia.arya.fileprovider", apk)
        val viewed = Robolectric.buildActivity(
            InstallApksActivity::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
        ).setup()
        // The viewing activity only hands the URI on and finishes at once; the install itself
        // happens on a screen it starts.
        assertTrue(viewed.get().isFinishing)

        // The file is copied out of the content URI and installed on a new screen
        val start = waitForStarted { it.component?.className == InstallApksActivity::class.java.name }
        val screen = Robolectric.buildActivity(InstallApksActivity::class.java, start).setup()
        val copy = InstallApksActivity.getXapkPath(app)!!
        assertArrayEquals(apk.readBytes(), File(copy).readBytes())

        val status = waitForStarted { it.action == InstallApksActivity.getInstallAction(app) }
        // RecordingSession keys its buffers by the name passed to openWrite, here the APK's file
        // name, so this proves the session received the whole original file.
        assertArrayEquals(apk.readBytes(), RecordingSession.written[apk.name]!!.toByteArray())
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // A pending-user-action status carries the system's confirmation intent in EXTRA_INTENT,
        // and the screen is expected to start exactly that intent.
        screen.newIntent(Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)

        // An aborted result must switch the screen to its status view with the failure title.
        screen.newIntent(Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED))
        val activity = screen.get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.installed_status_view).visibility)
        assertEquals(app.getString(R.string.installer_failed), activity.findViewById<TextView>(R.id.install_status_title).text)

        // Done ends the install: the pending path is gone
        activity.findViewById<View>(R.id.install_status_done).performClick()
        screen.pause().stop().destroy()
        // The condition already holds, so this skips the loop and only idles the main looper once,
        // running work posted while the screen was destroyed.
        waitFor { true }
        // After Done the stored path reads back as an empty string rather than null.
        assertEquals("", InstallApksActivity.getXapkPath(app))
    }
}
