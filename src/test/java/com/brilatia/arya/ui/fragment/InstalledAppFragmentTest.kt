/*
 * Robolectric test of the installed-apps page. Setup registers two user apps through
 * ManagerDevice.install, which also runs the app's scan. It then adds a system app straight into
 * the shadow package manager, which the page must not list. The test opens MainActivity on the
 * manager tab, switches the pager to page 2, and waits for the rows. It then drives each row's
 * option menu and its uninstall button, checking the clipboard and the recorded activity starts.
 */
package com.brilatia.arya.ui.fragment

import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.shownTexts
import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.misc.navigation.MainIntentFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InstalledAppFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * Created again per test; its constructor also mounts storage and sets up Wi-Fi.
     */
    private lateinit var device: ManagerDevice

    @Before
    fun setUp() {
        device = ManagerDevice()
        // Granted before any activity starts, so the uninstall at the end runs with this
        // permission held.
        shadowOf(device.app).grantPermissions(Manifest.permission.REQUEST_DELETE_PACKAGES)
        // lastUpdateTime 1_000 for notes and 2_000 for weather makes weather the newer app, so it
        // is listed first.
        device.install("com.example.notes", "Quick Notes", 2, lastUpdateTime = 1_000)
        device.install("com.example.weather", "Sky Weather", 4, lastUpdateTime = 2_000)
        // Installed without a scan and flagged FLAG_SYSTEM; the assertions below expect it to be
        // left out.
        shadowOf(device.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.settings"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.android.settings"
                nonLocalizedLabel = "Settings"
                flags = ApplicationInfo.FLAG_SYSTEM
            }
        })
    }

    @After
    fun tearDown() = device.stopServices()

    private fun pickPopupItem(position: Int) {
        val content = shadowOf(device.app).latestPopupWindow.contentView
        val items = content as? ListView ?: (content as android.view.ViewGroup).getChildAt(0) as ListView
        items.performItemClick(items.getChildAt(position), position, items.adapter.getItemId(position))
    }

    /** Installed apps: the user's apps (no system app; Arya itself is one), newest first, with their icons; the options menu and uninstall act on the row's app. */
    @Test
    fun listsUserAppsAndActsOnThem() {
        // setup() runs create, start and resume, so the fragments and pager exist before the page
        // is switched.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainIntentFactory.getUpdateIntent(device.app)).setup().get()
        val manager = findFragment<InstalledAppFragment>(main)!!.parentFragment!!
        // Index 2 of the manager's pager is the installed-apps page.
        manager.requireView().findViewById<ViewPager>(R.id.bazaar_view_pager).currentItem = 2
        val list = findFragment<InstalledAppFragment>(main)!!.requireView().findViewById<RecyclerView>(R.id.installed_app_recycler_view)
        // Three rows: the two apps from setUp and the app under test itself, which Robolectric
        // reports as installed.
        device.waitFor("the installed apps") { list.childCount == 3 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Order is by last update time, newest first; the app under test has no time set and ends
        // last.
        assertEquals(listOf("Sky Weather", "Quick Notes", "Arya"), rows.map { shownTexts(it).first() })
        // Icons load in the background, so the test waits until every row shows a BitmapDrawable.
        device.waitFor("the icons") { rows.all { it.findViewById<ImageView>(R.id.icon_riv5).drawable is BitmapDrawable } }

        val weather = rows[0]
        weather.findViewById<View>(R.id.option_iv5).performClick()
        // Menu entry 1 opens an info dialog, whose positive button copies text that includes the
        // package name.
        pickPopupItem(1)
        val info = ShadowDialog.getLatestDialog() as MaterialDialog
        info.getActionButton(WhichButton.POSITIVE).performClick()
        // The clipboard is read back through the system ClipboardManager, taking the first item of
        // the primary clip.
        val copied = device.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.contains("com.example.weather"))

        weather.findViewById<View>(R.id.option_iv5).performClick()
        // Menu entry 2 opens the system app details screen, with a package: URI naming the row's
        // app.
        pickPopupItem(2)
        val settings = shadowOf(device.app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.example.weather", settings.dataString)

        weather.findViewById<View>(R.id.un_installed_bt).performClick()
        // The delete intent can be posted later, so the test waits with peekNextStartedActivity,
        // which does not remove the record.
        device.waitFor("the uninstall screen") { shadowOf(device.app).peekNextStartedActivity() != null }
        // nextStartedActivity then removes the record it checks.
        val uninstall = shadowOf(device.app).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        assertEquals("package:com.example.weather", uninstall.dataString)
    }
}
