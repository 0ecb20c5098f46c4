/*
 * Robolectric test of the updates page. Setup installs two apps at low version codes, and
 * openUpdates opens MainActivity with the update intent. It then waits until the update check
 * fills the RecyclerView. The rows include head rows whose first text is a count, such as
 * "Updates(2)". Rows are found by their shown texts. Downloads are checked through
 * UltraDownloader's active tasks, which ManagerDevice.waitFor drives by delivering the download
 * service's starts.
 */
package com.brilatia.arya.ui.fragment

import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.shownTexts
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.misc.navigation.MainIntentFactory
import com.brilatia.arya.ui.widget.imageview.ArrowImageView
import com.synetix.components.ultradownloader.UltraDownloader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * Fresh per test, so each test starts with new download service instances.
     */
    private lateinit var device: ManagerDevice

    @Before
    fun setUp() {
        device = ManagerDevice()
        // Version codes 2 and 4; the tests expect both apps to be offered as updates.
        device.install("com.example.notes", "Quick Notes", 2)
        device.install("com.example.weather", "Sky Weather", 4)
    }

    @After
    fun tearDown() = device.stopServices()

    /** The update notification's way in: the manager tab on its updates page, once the check has answered. */
    private fun openUpdates(): RecyclerView {
        // The update intent lands on the manager tab's updates page, so no pager switch is needed.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainIntentFactory.getUpdateIntent(device.app)).setup().get()
        var list: RecyclerView? = null
        device.waitFor("the update list") {
            // The fragment and its view may not exist yet, so the list is looked up again on every
            // pass.
            list = findFragment<UpdateFragment>(main)?.view?.findViewById(R.id.update_recycler_view)
            (list?.adapter?.itemCount ?: 0) > 0
        }
        // The wait ends only when the list had items, so the list cannot be null here.
        return list!!
    }

    /**
     * first throws NoSuchElementException when no laid-out row shows the label.
     */
    private fun row(list: RecyclerView, label: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { shownTexts(it).contains(label) }

    /**
     * Head rows count as well, so "Updates(2)" appears as a title.
     */
    private fun rowTitles(list: RecyclerView) = (0 until list.childCount).map { shownTexts(list.getChildAt(it)).first() }

    /** Picks [position] in the popup menu that the row's option button opened. */
    private fun pickPopupItem(position: Int) {
        val content = shadowOf(device.app).latestPopupWindow.contentView
        val items = content as? ListView ?: (content as android.view.ViewGroup).getChildAt(0) as ListView
        items.performItemClick(items.getChildAt(position), position, items.adapter.getItemId(position))
    }

    /** Updates: ignoring one moves it under the folded "Ignored" head, which a tap unfolds; "update all" downloads the rest. */
    @Test
    fun ignoreOneThenUpdateAll() {
        val list = openUpdates()
        // One head row, then the two updatable apps.
        assertEquals(listOf("Updates(2)", "Quick Notes", "Sky Weather"), rowTitles(list))

        row(list, "Sky Weather").findViewById<View>(R.id.option_iv2).performClick()
        // Entry 0 of the row's menu ignores that app's update.
        pickPopupItem(0)
        device.waitFor("the ignored head") { rowTitles(list).contains("Ignored(1)") }
        // The ignored app leaves the updates group, and a folded "Ignored(1)" head replaces it.
        assertEquals(listOf("Updates(1)", "Quick Notes", "Ignored(1)"), rowTitles(list))
        val arrow = row(list, "Ignored(1)").findViewById<ArrowImageView>(R.id.ignore_aiv)
        // State.Bottom marks the folded head; the ignored rows are hidden.
        assertEquals(ArrowImageView.State.Bottom, arrow.state)

        // A tap on the head unfolds it, shows the ignored row and turns the arrow to Top.
        row(list, "Ignored(1)").performClick()
        device.waitFor("the ignored row") { rowTitles(list).contains("Sky Weather") }
        // The row is found again, because the list may have bound the head to a new view.
        assertEquals(ArrowImageView.State.Top, row(list, "Ignored(1)").findViewById<ArrowImageView>(R.id.ignore_aiv).state)

        // The "update all" button sits in the updates head row.
        row(list, "Updates(1)").findViewById<View>(R.id.all_update_tv).performClick()
        device.waitFor("the download") { UltraDownloader.getActiveTasks().isNotEmpty() }
        // Only the app still under Updates is downloaded; the ignored one is left out.
        assertEquals(listOf("Quick Notes"), UltraDownloader.getActiveTasks().map { it.title })
    }

    /** Updates: one row's button downloads that app alone; removing an app refreshes the list through the update broadcast. */
    @Test
    fun updateOneAndRefreshOnRemoval() {
        val list = openUpdates()
        // The row's own update button starts a download for that app alone.
        row(list, "Sky Weather").findViewById<View>(R.id.update_bt).performClick()
        device.waitFor("the download") { UltraDownloader.getActiveTasks().isNotEmpty() }
        assertEquals(listOf("Sky Weather"), UltraDownloader.getActiveTasks().map { it.title })

        // The app is removed from the shadow package manager first, so the refresh that the
        // broadcast starts no longer finds it.
        shadowOf(device.app.packageManager).deletePackage("com.example.notes")
        device.app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")))
        device.waitFor("the list without the removed app") { !rowTitles(list).contains("Quick Notes") }
        // Sky Weather stays listed while its download is still active.
        assertEquals(listOf("Updates(1)", "Sky Weather"), rowTitles(list))
    }
}
