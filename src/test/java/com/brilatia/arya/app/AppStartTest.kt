/*
 * Runs the app under Robolectric and walks its first screens in one test, after Market.start has
 * run once before the class. It checks the Firebase and market client configuration, then waits
 * for the splash to start the main screen. From there it checks the bottom tab labels, the search
 * bar's visibility per tab, the search and settings launches, and the two-press back exit.
 */
package com.brilatia.arya.app

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.activity.SearchActivity
import com.brilatia.arya.ui.activity.SettingActivity
import com.brilatia.arya.ui.activity.SplashActivity
import com.brilatia.arya.ui.widget.viewpager.CustomViewPager
import com.google.firebase.FirebaseApp
import com.synetix.components.appmarket.ok.AppMarketClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        /**
         * Runs once before any test in the class, so the client's base URL can be compared with
         * Market.server's below.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    @Test
    fun splashGoesOnToMainWithItsTabsSearchBarAndSettingsAndTwoBacksExit() {
        // App.onCreate's chain: Firebase's default app and the market SDK pointed at the Market.server.
        assertEquals("arya-local", FirebaseApp.getInstance().options.projectId)
        assertEquals(Market.server.baseUrl, AppMarketClient.config!!.baseUrl)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash waits 100 ms on the IO dispatcher, then starts the main screen on the main thread.
        while (shadowOf(splash).peekNextStartedActivity() == null) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        // Taking the intent consumes it; it is then reused to build MainActivity as if
        // MainActivity had been launched with it.
        val mainIntent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        val tabs = main.findViewById<AHBottomNavigation>(R.id.bottom_navigation_view)
        // Each tab view's second child is read as its label, so the check depends on that child
        // order.
        val titles = (0 until tabs.childCount).map { ((tabs.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text.toString() }
        assertEquals(listOf("Home", "Featured", "Ranking", "Manager"), titles)

        // The manager tab hides the search bar and shows its title.
        tabs.getChildAt(3).performClick()
        // Index 3 is the fourth tab, Manager, which shows that the pager follows the tab click.
        assertEquals(3, main.findViewById<CustomViewPager>(R.id.main_view_pager).currentItem)
        assertFalse(main.findViewById<ViewGroup>(R.id.search_parent_ll).isShown)
        val toolbar = main.findViewById<Toolbar>(R.id.tool_bar)
        assertEquals("App manager", toolbar.title)
        tabs.getChildAt(0).performClick()
        assertTrue(main.findViewById<ViewGroup>(R.id.search_parent_ll).isShown)

        main.findViewById<ViewGroup>(R.id.search_parent_ll).performClick()
        // nextStartedActivity removes the intent it returns, so each check reads the start its own
        // click just caused.
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        toolbar.menu.performIdentifierAction(R.id.action_setting, 0)
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The first back press only shows a toast and keeps the activity open; the second press,
        // right after it, finishes the activity.
        main.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
