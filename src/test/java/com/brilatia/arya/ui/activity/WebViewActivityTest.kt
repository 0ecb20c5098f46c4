/*
 * A Robolectric test of the web page activity: it checks that the intent's URL is loaded, then
 * calls the WebView's chrome and view clients directly to drive the title, the progress bar, the
 * opening of app links and the back key. Robolectric's shadow WebView loads nothing itself, so the
 * page's events are simulated through those clients, and the shadow records loaded URLs and goBack
 * calls.
 */
package com.brilatia.arya.ui.activity

import android.app.Application
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.bean.WebLinkBean
import com.brilatia.arya.ui.firstAppLink
import com.brilatia.arya.ui.widget.webview.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /** The page's URL is loaded, its title and progress shown, an app link opens the detail, and back goes back in the page first. */
    @Test
    fun loadsThePageAndHandsLinksOn() {
        val app: Application = RuntimeEnvironment.getApplication()
        val url = "${Market.server.baseUrl}/pure-api/page/featured"
        val web = Robolectric.buildActivity(WebViewActivity::class.java,
            WebViewActivity.createIntent(app, WebLinkBean(url))).setup().get()
        val webView = web.findViewById<CustomWebView>(R.id.custom_web_view)
        val toolbar = web.findViewById<Toolbar>(R.id.tool_bar)
        val progress = web.findViewById<ProgressBar>(R.id.web_loading_progressbar)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // Before any title arrives, the toolbar shows "Loading…".
        assertEquals("Loading…", toolbar.title)

        val chrome = shadowOf(webView).webChromeClient
        // At 40 % the progress bar is visible and shows 40; once progress reaches 100 it hides,
        // and the title reported by onReceivedTitle replaces "Loading…".
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        chrome.onReceivedTitle(webView, "featured")
        chrome.onProgressChanged(webView, 100)
        assertEquals("featured", toolbar.title)
        assertEquals(View.GONE, progress.visibility)

        // firstAppLink takes an app link from the featured page; returning true means the activity
        // handled it by starting the detail screen, whose SimpleAppInfo carries the link's
        // package_name query value.
        val link = firstAppLink("featured")
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))
        val detail = shadowOf(web).nextStartedActivity
        assertEquals(Uri.parse(link).getQueryParameter("package_name"),
            detail.getParcelableExtra<SimpleAppInfo>("key_app_info_param")!!.packageName)

        // With history, back is consumed and calls goBack once; without it, the count stays at 1,
        // so the key is not turned into another goBack.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        shadowOf(webView).setCanGoBack(true)
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(webView).setCanGoBack(false)
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }
}
