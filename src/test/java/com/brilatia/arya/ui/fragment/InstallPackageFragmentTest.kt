/*
 * Robolectric test of the local-packages page of the manager tab. It copies an APK and an XAPK
 * from the stub market server into the shared Download folder with different modification times.
 * It then opens MainActivity with the update intent and moves the manager's ViewPager to page 3.
 * The RecyclerView rows are driven through ManagerDevice.waitFor, which turns the main looper and
 * delivers recorded service starts until a condition holds. The server starts once per class, and
 * each test gets a fresh ManagerDevice whose services are destroyed afterwards.
 */
package com.brilatia.arya.ui.fragment

import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.shownTexts
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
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
import com.brilatia.components.installer.ui.InstallApksActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class InstallPackageFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * Created again before every test, so service controllers and start ids never carry over
     * between tests.
     */
    private lateinit var device: ManagerDevice

    @Before
    fun setUp() {
        device = ManagerDevice()
    }

    @After
    fun tearDown() = device.stopServices()

    /** A market file saved in the shared Download folder, modified at [modified]. */
    private fun save(name: String, modified: Long): File {
        // mkdirs is needed because the Download folder need not exist on Robolectric's external
        // storage; the result is ignored, and the folder is kept through apply.
        val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        return File(dir, name).apply {
            // The content is fetched from the server under the same name, so only names that the
            // server serves can be saved.
            writeBytes(URL(Market.server.fileUrl(name)).readBytes())
            // Set after writing, because writing moves the time to now; 2_000_000 against
            // 1_000_000 makes the XAPK the newer file.
            setLastModified(modified)
        }
    }

    private fun pickPopupItem(position: Int) {
        // Robolectric records the latest popup window, and the row's option button is expected to
        // have just opened it.
        val content = shadowOf(device.app).latestPopupWindow.contentView
        // The menu content is either the ListView itself or a container whose first child is the
        // ListView.
        val items = content as? ListView ?: (content as android.view.ViewGroup).getChildAt(0) as ListView
        // performItemClick goes through the list's item click listener, as a tap on that entry
        // would.
        items.performItemClick(items.getChildAt(position), position, items.adapter.getItemId(position))
    }

    /** Local packages: the APK and XAPK files on storage, newest first, with icons and versions; one installs, one is deleted; a refresh after the last file went away empties the list. */
    @Test
    fun listsPackagesInstallsAndDeletes() {
        val apk = save("com.example.notes_3.apk", 1_000_000)
        val xapk = save("com.example.puzzle_12.xapk", 2_000_000)
        // setup() takes the activity through create, start and resume, so its fragments and their
        // views exist when it returns.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainIntentFactory.getUpdateIntent(device.app)).setup().get()
        // The pager is owned by the parent of InstallPackageFragment, not by the activity.
        val manager = findFragment<InstallPackageFragment>(main)!!.parentFragment!!
        // The test depends on the local-packages page sitting at index 3 of the pager.
        manager.requireView().findViewById<ViewPager>(R.id.bazaar_view_pager).currentItem = 3
        // The fragment is looked up again after the page change, and its RecyclerView is kept for
        // the rest of the test.
        val list = findFragment<InstallPackageFragment>(main)!!.requireView().findViewById<RecyclerView>(R.id.install_package_recycler_view)
        // Rows appear only after the asynchronous storage scan, so the test waits for exactly two
        // laid-out children.
        device.waitFor("the packages") { list.childCount == 2 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The XAPK is newer, so it comes first; its texts run label, the "XAPK" tag, then version,
        // while the APK row has no tag.
        assertEquals(listOf("Block Puzzle", "XAPK", "1.2"), shownTexts(rows[0]).take(3))
        assertEquals(listOf("Quick Notes", "1.2"), shownTexts(rows[1]).take(2))
        // Icons are loaded in the background; a BitmapDrawable shows that the decoded icon has
        // replaced the placeholder.
        device.waitFor("the icons") { rows.all { it.findViewById<ImageView>(R.id.icon_riv4).drawable is BitmapDrawable } }

        rows[1].findViewById<View>(R.id.install_bt).performClick()
        // nextStartedActivity also removes the recorded start, so later checks see only newer
        // starts.
        assertEquals(InstallApksActivity::class.java.name, shadowOf(device.app).nextStartedActivity.component!!.className)

        // Option menu entry 0, then the dialog's positive button, deletes the APK file and its
        // row.
        rows[1].findViewById<View>(R.id.option_iv4).performClick()
        pickPopupItem(0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        device.waitFor("the remaining package") { list.childCount == 1 }
        assertFalse(apk.exists())
        assertEquals("Block Puzzle", shownTexts(list.getChildAt(0)).first())

        // The XAPK is deleted behind the app's back, so only a direct onRefresh call can make the
        // list notice.
        xapk.delete()
        findFragment<InstallPackageFragment>(main)!!.onRefresh()
        device.waitFor("the emptied list") { list.adapter!!.itemCount == 0 }
    }
}
