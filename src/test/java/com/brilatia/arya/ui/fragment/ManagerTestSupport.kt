/*
 * Shared support for the manager-tab tests. ManagerDevice sets up the emulated device: storage
 * mounted and granted, Wi-Fi connected and mobile data disconnected. It also turns the service
 * starts that Robolectric only records into real onStartCommand calls on kept ServiceControllers.
 * Tests build a ManagerDevice per test, call install before opening activities, and use waitFor,
 * which alternates deliver with main-looper turns. They call stopServices at the end. findFragment
 * searches nested child fragment managers through allFragments.
 */
package com.brilatia.arya.ui.fragment

import android.Manifest
import android.app.Application
import android.app.Service
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.ui.service.AppUpdateService
import com.brilatia.arya.ui.useWifi
import com.synetix.components.ultradownloader.services.DownloadService
import com.synetix.components.downloader.services.DownloadService as SelfUpdateDownloadService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * The device of the manager tab's tests: shared storage mounted and granted, Wi-Fi, and the services that
 * the app starts (the download service, the update check), which Robolectric only records, run as the system would.
 */
class ManagerDevice {
    /**
     * The application Robolectric created for the running test; every shadow call here acts on it.
     */
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Keyed by service class name, so repeated starts reach the same created service, as repeated
     * starts reach a running service.
     */
    private val services = HashMap<String, ServiceController<out Service>>()
    /**
     * Increased before each delivery, so the start ids run 1, 2, 3 within one ManagerDevice.
     */
    private var startId = 0

    init {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Wi-Fi comes from the shared useWifi helper, while the mobile network below is set to a
        // disconnected state.
        useWifi()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, false))
    }

    /** An app on the device at [versionCode], as the installed-apps scan finds it. */
    fun install(packageName: String, label: String, versionCode: Int, lastUpdateTime: Long = 0) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            // The deprecated int versionCode is set; versionName follows from it, so 4 becomes
            // "4.0".
            this.versionCode = versionCode
            versionName = "$versionCode.0"
            this.lastUpdateTime = lastUpdateTime
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
                enabled = true
                // sourceDir points at a per-package path under /data/app.
                sourceDir = "/data/app/$packageName/base.apk"
            }
        })
        // runBlocking waits for the suspend scan to finish, so the app already knows the package
        // when install returns.
        runBlocking { AppInstallManager.instance.scanInstalledApps() }
    }

    /** Hands the recorded service starts to the app's download service, the update check and the self-update's download service. */
    fun deliver() {
        while (true) {
            // nextStartedService removes the start it returns, and the loop ends once none are
            // left.
            val intent = shadowOf(app).nextStartedService ?: return
            // The service is chosen by the class name in the intent's component.
            val service = when (intent.component?.className) {
                DownloadService::class.java.name -> DownloadService::class.java
                AppUpdateService::class.java.name -> AppUpdateService::class.java
                SelfUpdateDownloadService::class.java.name -> SelfUpdateDownloadService::class.java
                else -> continue
            }
            // create() runs only on the first start of a class; later starts reuse the controller
            // and pass flags 0 and the next id.
            services.getOrPut(service.name) { Robolectric.buildService(service).create() }
                .withIntent(intent).startCommand(0, ++startId)
        }
    }

    /** The services stop, as when the system ends them; the next start creates them again. */
    fun stopServices() {
        // Each service gets onDestroy, and the map is emptied, so the next deliver creates a new
        // instance.
        services.values.forEach { it.destroy() }
        services.clear()
    }

    /** Turns the main looper (its clock too) and delivers service starts until [done]. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Wall-clock limit of 30 seconds; a failing assertTrue ends the test with the named wait.
        val deadline = System.currentTimeMillis() + 30_000
        // done() is checked first, so a condition that already holds returns without delivering or
        // turning the looper.
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            deliver()
            // Advances the paused main looper's clock by 20 ms and runs the tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Real sleep gives background threads, such as network and file work, time to post
            // their results.
            Thread.sleep(10)
        }
    }
}

/** The fragment of type [T] anywhere in [activity]'s fragments. */
inline fun <reified T : Fragment> findFragment(activity: FragmentActivity): T? =
    allFragments(activity.supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull()

/**
 * Breadth of the top level first, then each fragment's descendants, so a parent always comes
 * before its children and findFragment returns the first match in that order.
 */
fun allFragments(fragments: List<Fragment>): List<Fragment> =
    fragments + fragments.flatMap { allFragments(it.childFragmentManager.fragments) }
