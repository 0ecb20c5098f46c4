/*
 * Tests ApkInstaller with a plain Application and a RecordingSession shadow that keeps the bytes
 * written to the install session, keyed by entry name. Each test calls startInstall, opens the
 * InstallApksActivity it starts and, where a session is committed, delivers the result intent with
 * a PackageInstaller status as the device would. The cases cover a single APK, the
 * system-installer path with showProgress, an .xapk with splits and an OBB, cancelling mid-write,
 * a missing file, an older version that needs an uninstall first, and the dispatcher's order of
 * callbacks. setUp and tearDown reset the shared recording, the file-provider cache and the
 * installing paths.
 */
package com.brilatia.components.installer

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Environment
import com.brilatia.components.installer.inter.impl.InstallDispatcher
import com.brilatia.components.installer.model.InstallTask
import com.brilatia.components.installer.model.Options
import com.brilatia.components.installer.ui.InstallApksActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The plain Application keeps the app's own startup code out of these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [RecordingSession::class])
class ApkInstallerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var storage: File

    @Before
    fun setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        storage = Environment.getExternalStorageDirectory()
        // RecordingSession.written is cleared before each test so that entries from another test
        // are not counted.
        RecordingSession.written.clear()
        clearFileProviderCache()
    }

    @After
    fun tearDown() {
        // Clears the paths InstallApksActivity holds so that each test starts with none.
        InstallApksActivity.getInstallingPaths().clear()
    }

    /** Starts the install as the app's callers do and opens the screen that ApkInstaller starts. */
    private fun install(path: String, options: Options): ActivityController<InstallApksActivity> {
        // Takes the activity intent the installer started and runs the screen through create,
        // start and resume with it.
        ApkInstaller.instance.startInstall(app, path, options)
        val start = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(InstallApksActivity::class.java, start).setup()
    }

    /** Waits for the session's status and delivers it as the device would, with [status]. */
    private fun deliverStatus(screen: ActivityController<InstallApksActivity>, pkg: String, status: Int) {
        // Waits for the started intent that carries the screen's install action, then returns it
        // to the screen via newIntent with the status and package added.
        val action = InstallApksActivity.getInstallAction(app)
        val intent = waitForStarted { it.action == action }
        screen.newIntent(
            intent.putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg)
        )
        waitFor { true }
    }

    /**
     * Builds a version 2 manifest and zips it with an OBB entry and the given APKs into
     * Download/<pkg>.xapk. manifestApks is spliced in before "expansions", so a non-empty fragment
     * must end with a comma. For com.example.game the OBB entry is
     * Android/obb/com.example.game/main.1.com.example.game.obb, and it is also the install path
     * under external storage.
     */
    private fun xapk(pkg: String, apks: Map<String, ByteArray>, manifestApks: String): File {
        val obb = "Android/obb/$pkg/main.1.$pkg.obb"
        val manifest = """{"xapk_version":2,"package_name":"$pkg","name":"Game","version_code":"1","version_name":"1.1",
            $manifestApks "expansions":[{"file":"$obb","install_location":"EXTERNAL_STORAGE","install_path":"$obb"}]}"""
        return zip(
            File(storage, "Download/$pkg.xapk"),
            mapOf("manifest.json" to manifest.toByteArray(), obb to OBB) + apks
        )
    }

    @Test
    fun apkInstallsThroughASessionAndTheListenerHearsSuccess() {
        val apk = buildApk(File(storage, "Download"), "com.example.one", 1)
        val listener = RecordingListener()
        val screen = install(apk.path, Options.Builder().listener(listener).build())
        deliverStatus(screen, "com.example.one", PackageInstaller.STATUS_SUCCESS)

        // The session is keyed by the APK's file name, and it must hold the file's exact bytes.
        assertArrayEquals(apk.readBytes(), RecordingSession.written[apk.name]!!.toByteArray())
        assertEquals(listOf("parsed com.example.one", "start", "finish com.example.one"), listener.events)
    }

    @Test
    fun apkWithShowProgressGoesToTheSystemInstallerAndFinishesOnPackageAdded() {
        val apk = buildApk(File(storage, "Download"), "com.example.two", 1)
        val listener = RecordingListener()
        val screen = install(apk.path, Options.Builder().showProgress(true).listener(listener).build())
        // With showProgress the APK goes to the system installer as a VIEW intent with the APK
        // MIME type through the app's file provider, and the screen finishes.
        val view = waitForStarted { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", view.type)
        assertEquals("com.brilatia.arya.fileprovider", view.data!!.authority)
        waitFor { screen.get().isFinishing }

        // Only the PACKAGE_ADDED broadcast completes this path, bringing the listener to three
        // events.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.two", null)))
        waitFor { listener.events.size == 3 }
        assertEquals(listOf("parsed com.example.two", "start", "finish com.example.two"), listener.events)
    }

    @Test
    fun xapkCopiesTheObbAndInstallsTheSplitsInOneSession() {
        val pkg = "com.example.game"
        val base = buildApk(File(storage, "build"), pkg, 1).readBytes()
        val split = buildApk(File(storage, "build"), pkg, 1, "config.apk").readBytes()
        val file = xapk(
            pkg, mapOf("$pkg.apk" to base, "config.arm64_v8a.apk" to split),
            """"split_apks":[{"file":"$pkg.apk","id":"base"},{"file":"config.arm64_v8a.apk","id":"config.arm64_v8a"}],"""
        )
        val listener = RecordingListener()
        val screen = install(file.path, Options.Builder().listener(listener).build())
        deliverStatus(screen, pkg, PackageInstaller.STATUS_SUCCESS)

        // The OBB is copied to its install path on external storage before the session.
        assertArrayEquals(OBB, File(storage, "Android/obb/$pkg/main.1.$pkg.obb").readBytes())
        // Both split APKs go into the one session, keyed by their entry names.
        assertEquals(setOf("$pkg.apk", "config.arm64_v8a.apk"), RecordingSession.written.keys)
        assertArrayEquals(split, RecordingSession.written["config.arm64_v8a.apk"]!!.toByteArray())
        assertEquals(listOf("parsed $pkg", "start", "finish $pkg"), listener.events)
    }

    @Test
    fun cancelDuringTheSessionWriteCommitsNothing() {
        val pkg = "com.example.cancel"
        val file = xapk(pkg, mapOf("$pkg.apk" to buildApk(File(storage, "build"), pkg, 1).readBytes()), "")
        // The listener is built with cancel = true.
        val listener = RecordingListener(cancel = true)
        install(file.path, Options.Builder().listener(listener).build())
        waitFor { listener.events.any { it.startsWith("failed") } }
        Thread.sleep(200)
        waitFor { true }

        assertEquals(listOf("parsed $pkg", "start", "failed 7"), listener.events)
        // No session is left open after the failure.
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
        val action = InstallApksActivity.getInstallAction(app)
        // none() pops every remaining started activity; none of them may carry the install action,
        // so nothing was committed.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.action == action })
    }

    @Test
    fun missingXapkIsReportedOnce() {
        val listener = RecordingListener()
        install(File(storage, "Download/none.xapk").path, Options.Builder().listener(listener).build())
        waitFor { listener.events.isNotEmpty() }
        // Leaves time for a second report to appear before checking that there is only one.
        Thread.sleep(200)
        assertEquals(listOf("failed 8"), listener.events)
    }

    @Test
    fun olderVersionUninstallsTheInstalledAppFirst() {
        val pkg = "com.example.old"
        // An installed version 5 against the APK's version 1 is what leads to the uninstall
        // request.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            longVersionCode = 5
        })
        val apk = buildApk(File(storage, "Download"), pkg, 1)
        val listener = RecordingListener()
        val screen = install(apk.path, Options.Builder().listener(listener).build())
        val uninstall = waitForStarted { it.action == Intent.ACTION_UNINSTALL_PACKAGE }
        // The uninstall intent's data is package:<name>, so its scheme-specific part is the
        // package name.
        assertEquals(pkg, uninstall.data!!.schemeSpecificPart)

        shadowOf(app.packageManager).removePackage(pkg)
        // The package is removed first; then the screen receives RESULT_OK as the uninstaller's
        // result, and the install goes on.
        shadowOf(screen.get()).receiveResult(uninstall, android.app.Activity.RESULT_OK, null)
        deliverStatus(screen, pkg, PackageInstaller.STATUS_SUCCESS)
        assertArrayEquals(apk.readBytes(), RecordingSession.written[apk.name]!!.toByteArray())
        assertEquals("finish $pkg", listener.events.last())
    }

    @Test
    fun singleApkXapkIsUnpackedForTheSystemInstaller() {
        // With this manufacturer set, a single-APK .xapk is unpacked and handed to the system
        // installer.
        ShadowBuild.setManufacturer("Xiaomi")
        val pkg = "com.example.single"
        val apk = buildApk(File(storage, "build"), pkg, 1).readBytes()
        val file = xapk(pkg, mapOf("$pkg.apk" to apk), "")
        install(file.path, Options.Builder().listener(RecordingListener()).build())
        val view = waitForStarted { it.action == Intent.ACTION_VIEW }

        // The unpacked APK lies under the external files dir at Installer/<pkg>/<pkg>.apk and must
        // equal the packed bytes.
        val unpacked = File(app.getExternalFilesDir(null), "Installer/$pkg/$pkg.apk")
        assertArrayEquals(apk, unpacked.readBytes())
        assertEquals(unpacked.name, view.data!!.lastPathSegment)
    }

    @Test
    fun dispatcherForwardsStartAndSuccessToTheSameCallbacks() {
        val listener = RecordingListener()
        val dispatcher = InstallDispatcher(app, listener)
        dispatcher.onInstallStart(InstallTask("com.example.d"))
        dispatcher.onInstallSuccess(InstallTask("com.example.d"))
        waitFor { true }
        // The listener records "start" before "parsed".
        assertEquals(listOf("start", "parsed com.example.d"), listener.events)
    }

    private companion object {
        /**
         * 40,000 bytes where byte i is i mod 251, so byte 251 is 0 and byte 252 is 1.
         */
        val OBB = ByteArray(40_000) { (it % 251).toByte() }
    }
}
