/*
 * A Robolectric test of the home and featured web tabs inside the main screen. It finds each
 * InsideWebFragment by the URL its CustomWebView last loaded from the market server, then calls
 * the home page's view client directly to check that an app link opens the detail screen. The home
 * tab lives in MainFragment's child fragment manager, while the featured tab is looked up among
 * the activity's own fragments.
 */
package com.brilatia.arya.ui.fragment

import android.net.Uri
import androidx.viewpager.widget.ViewPager
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.AppDetailActivity
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.firstAppLink
import com.brilatia.arya.ui.useWifi
import com.brilatia.arya.ui.waitFor
import com.brilatia.arya.ui.widget.webview.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsideWebFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * Null when the fragment, its view or the web view is missing, or when nothing has been loaded
     * yet, so waitFor can poll this safely.
     */
    private fun loadedUrl(fragment: InsideWebFragment?) =
        fragment?.view?.findViewById<CustomWebView>(R.id.inside_cwv)?.let { shadowOf(it).lastLoadedUrl }

    /** Home and featured tabs load their pages from the market; a link tapped in the home page opens that app's detail. */
    @Test
    fun homeAndFeaturedPagesAndTheirLinks() {
        useWifi()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val base = Market.server.baseUrl
        lateinit var home: InsideWebFragment
        // The home fragment counts as found only once it has loaded a URL; the URL carries an hl=
        // query.
        waitFor("the home page") {
            val tabs = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull()
            tabs?.childFragmentManager?.fragments?.filterIsInstance<InsideWebFragment>()?.firstOrNull()
                ?.takeIf { loadedUrl(it) != null }?.also { home = it } != null
        }
        assertTrue(loadedUrl(home)!!.startsWith("$base/pure-api/page/home?hl="))

        val webView = home.view!!.findViewById<CustomWebView>(R.id.inside_cwv)
        val client = shadowOf(webView).webViewClient
        // The page is marked finished before the link is tried, as it would be on a real load.
        client.onPageFinished(webView, loadedUrl(home))
        val link = firstAppLink("home")
        // Returning true means the fragment handled the link by starting AppDetailActivity with
        // the link's package_name.
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(webView, link))
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(AppDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(Uri.parse(link).getQueryParameter("package_name"),
            detail.getParcelableExtra<SimpleAppInfo>("key_app_info_param")!!.packageName)

        // Switching the main pager to index 1 must bring up an InsideWebFragment that loads the
        // featured page, also with hl=.
        main.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 1
        waitFor("the featured page") {
            main.supportFragmentManager.fragments.filterIsInstance<InsideWebFragment>()
                .any { loadedUrl(it)?.startsWith("$base/pure-api/page/featured?hl=") == true }
        }
    }
}
