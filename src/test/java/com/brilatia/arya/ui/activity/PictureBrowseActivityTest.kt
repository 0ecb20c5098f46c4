/*
 * Robolectric tests for the picture browser, opened from the screenshot gallery of an app detail
 * page or from an intent built with PictureSelectConfigBean. They check the toolbar's "n/total"
 * title, tapping to toggle the bars, saving and sharing from the menu, dragging to dismiss,
 * clamping of the start index, sharing a video, and rebuilding a video page. Every test talks to
 * the market server that the companion starts once for the class. The helpers idle, touch and tap
 * move the paused main looper forward and feed synthetic touch gestures to views, so posted work
 * has run before each assertion.
 */
package com.brilatia.arya.ui.activity

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.misc.VideoFragment
import com.brilatia.arya.ui.activity.bean.ImageVideoItem
import com.brilatia.arya.ui.activity.bean.PictureSelectConfigBean
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.shownViews
import com.brilatia.arya.ui.useWifi
import com.brilatia.arya.ui.waitFor
import com.brilatia.arya.utils.io.AppFileDirs
import com.google.android.material.appbar.AppBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PictureBrowseActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A getter, so each use builds a fresh bean whose URL is on the running server's files path.
     */
    private val picture get() = ImageVideoItem.PictureBean("", "${Market.server.baseUrl}/files/missing.png", "", true, true)

    /**
     * Robolectric's main looper is paused, so posted and delayed tasks run only when this advances
     * its clock by ms.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * One pointer at x = 100 with the given y and meta state 0; events from one gesture must share
     * downTime, or the view treats each as a new gesture.
     */
    private fun touch(view: View, action: Int, y: Float, downTime: Long) =
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100f, y, 0))

    /**
     * Down and up at the same spot with no time between them form a tap; the 600 ms idle lets any
     * delayed reaction to the tap run before the caller asserts.
     */
    private fun tap(view: View) {
        val downTime = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, 100f, downTime)
        touch(view, MotionEvent.ACTION_UP, 100f, downTime)
        idle(600)
    }

    /** The screenshots of a detail page: paged, tap toggles the bars, saved with the storage permission, shared, dragged away. */
    @Test
    fun screenshotsFromTheDetailPage() {
        useWifi()
        // Saving needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // on a device the public Pictures folder lies in the external storage that the file provider shares
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!.toPath())
        // Granting both storage permissions up front means the save action does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The detail page loads this package's screenshots from the market server into gallery_rv.
        val detail = Robolectric.buildActivity(AppDetailActivity::class.java, AppDetailActivity.createIntent(app,
            SimpleAppInfo(packageName = "com.example.notes", versionCode = 3))).setup().get()
        val gallery = detail.findViewById<RecyclerView>(R.id.gallery_rv)
        // Position 1 is the second screenshot, so the browser started from its click opens at
        // "2/2".
        waitFor("the screenshots") { gallery.findViewHolderForAdapterPosition(1) != null }
        gallery.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val browser = Robolectric.buildActivity(PictureBrowseActivity::class.java,
            shadowOf(detail).nextStartedActivity).setup().get()
        val toolbar = browser.findViewById<Toolbar>(R.id.tool_bar)
        assertEquals("2/2", toolbar.title)
        // Setting currentItem renumbers the title at once, with no idle needed.
        browser.findViewById<ViewPager>(R.id.view_pager_fixed).currentItem = 0
        assertEquals("1/2", toolbar.title)

        val page = browser.findViewById<ViewPager>(R.id.view_pager_fixed).getChildAt(0)
        val picture = page.findViewById<View>(R.id.picture_pv)
        // The pager's first child is taken as the page; the test waits until its loading spinner
        // is gone so the tap reaches a settled picture.
        waitFor("the picture") { page.findViewById<View>(R.id.loading_progress).visibility == View.GONE }
        val appBar = browser.findViewById<AppBarLayout>(R.id.appbar_layout)
        // The first tap slides the app bar up by exactly its own height, and the second brings it
        // back to 0.
        tap(picture)
        assertEquals(-appBar.height.toFloat(), appBar.translationY)
        tap(picture)
        assertEquals(0f, appBar.translationY)

        toolbar.menu.performIdentifierAction(R.id.action_save, 0)
        // Saving runs asynchronously and reports through a toast, so the test waits for the toast
        // before it looks for a .png in picturesDir.
        waitFor("the saved picture") { ShadowToast.getTextOfLatestToast()?.startsWith("Picture saved to") == true }
        assertTrue(AppFileDirs.picturesDir!!.listFiles()!!.any { it.name.endsWith(".png") })
        toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        lateinit var share: Intent
        waitFor("the share chooser") { shadowOf(browser).nextStartedActivity?.also { share = it } != null }
        assertEquals("image/*", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // A drag that starts at y = 100, nudges 40 px, then travels half the finger view's height
        // (400 px for an 800 px view) before release must finish the activity.
        val finger = page.findViewById<View>(R.id.image_finger_ffl)
        val downTime = SystemClock.uptimeMillis()
        touch(finger, MotionEvent.ACTION_DOWN, 100f, downTime)
        touch(finger, MotionEvent.ACTION_MOVE, 140f, downTime)
        touch(finger, MotionEvent.ACTION_MOVE, 100f + finger.height / 2, downTime)
        touch(finger, MotionEvent.ACTION_UP, 100f + finger.height / 2, downTime)
        assertTrue(browser.isFinishing)
    }

    /** A start index past the end opens the first item instead of failing. */
    @Test
    fun indexPastTheEndOpensTheFirstItem() {
        // The select index is 5 but only two items exist, so the browser falls back to index 0
        // with the title "1/2".
        val config = PictureSelectConfigBean.PictureSelectConfigBeanBuilder()
            .addPicture(picture).addPicture(picture).setSelectIndex(5).build()
        val browser = Robolectric.buildActivity(PictureBrowseActivity::class.java,
            PictureBrowseActivity.createIntent(app, config)).setup().get()
        assertEquals("1/2", browser.findViewById<Toolbar>(R.id.tool_bar).title)
        assertEquals(0, browser.findViewById<ViewPager>(R.id.view_pager_fixed).currentItem)
    }

    /** A video page shares its play link. */
    @Test
    fun videoSharesItsLink() {
        // The play URL points at a page on the server, and sharing this single video page sends
        // that URL as EXTRA_TEXT.
        val video = ImageVideoItem.VideoBean("v1", "", "", "", "${Market.server.baseUrl}/pure-api/page/video", true)
        val config = PictureSelectConfigBean.PictureSelectConfigBeanBuilder().addVideo(video).build()
        val browser = Robolectric.buildActivity(PictureBrowseActivity::class.java,
            PictureBrowseActivity.createIntent(app, config)).setup().get()
        browser.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.action_share, 0)
        val share = shadowOf(browser).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(video.playUrl, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** A screen change in portrait (e.g. a resize) with the bars shown leaves the app bar where it is. */
    @Test
    fun portraitChangeKeepsTheAppBarInPlace() {
        // One picture, then a portrait configuration change that only widens the screen by 10 dp,
        // as a resize would.
        val controller = Robolectric.buildActivity(PictureBrowseActivity::class.java, PictureBrowseActivity.createIntent(app,
            PictureSelectConfigBean.PictureSelectConfigBeanBuilder().addPicture(picture).build())).setup()
        val appBar = controller.get().findViewById<AppBarLayout>(R.id.appbar_layout)
        controller.configurationChange(Configuration(app.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_PORTRAIT
            screenWidthDp += 10
        })
        // After the change has had time to settle, the app bar must still sit at 0 rather than
        // being hidden or shifted.
        idle(600)
        assertEquals(0f, appBar.translationY)
    }

    /** A video page whose view the pager dropped comes back with its cover, and a tap shows a working player. */
    @Test
    fun videoPageComesBackPlayable() {
        // A video followed by two pictures; jumping straight to the last page and back, without
        // smooth scrolling, makes the pager rebuild the video page's view.
        val video = ImageVideoItem.VideoBean("v1", "", "", "", "${Market.server.baseUrl}/pure-api/page/video", true)
        val config = PictureSelectConfigBean.PictureSelectConfigBeanBuilder().addVideo(video).addPicture(picture).addPicture(picture).build()
        val browser = Robolectric.buildActivity(PictureBrowseActivity::class.java,
            PictureBrowseActivity.createIntent(app, config)).setup().get()
        val pager = browser.findViewById<ViewPager>(R.id.view_pager_fixed)
        pager.setCurrentItem(2, false)
        pager.setCurrentItem(0, false)
        // The rebuilt page must show its cover frame, and a click on the cover image must bring up
        // a WebView among the shown views.
        val page = browser.supportFragmentManager.fragments.first { it is VideoFragment }.requireView()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.bg_fl).visibility)
        page.findViewById<View>(R.id.bg_iv).performClick()
        assertTrue(shownViews(page).any { it is WebView })
    }
}
