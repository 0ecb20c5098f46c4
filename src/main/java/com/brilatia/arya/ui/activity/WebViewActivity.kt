/*
 * In-app browser driven by a WebLinkBean passed as an Intent extra. initView binds the views and
 * reads the bean; nextStep finishes at once if the bean is absent, and otherwise sets up the
 * toolbar, menu and WebView callbacks and loads the URL. The chrome callback drives the progress
 * bar and title, the navigation callback hands each URL to LinkUrlManager, and the menu items act
 * on the bean's URL. The WebView's pause, resume and destroy follow the activity lifecycle, and
 * Back steps through the page history first.
 */
package com.brilatia.arya.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.bean.WebLinkBean
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.link.LinkUrlManager
import com.brilatia.arya.ui.widget.webview.CustomWebView
import com.brilatia.arya.ui.widget.webview.WebViewNavigationListener
import com.brilatia.arya.ui.widget.webview.WebViewTitleProgressListener
import com.brilatia.arya.utils.ClipboardUtils
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.ShareHelper
import com.brilatia.arya.utils.toast.ToastUtils
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.color
import com.mikepenz.iconics.utils.sizeDp

class WebViewActivity : ThemeActivity(), Toolbar.OnMenuItemClickListener {
    private val linkUrlManager by lazy {
        LinkUrlManager()
    }
    private lateinit var toolbar: Toolbar
    private lateinit var customWebView: CustomWebView
    private lateinit var webProgressbar: ProgressBar
    private lateinit var shareMenuItem: MenuItem
    private lateinit var refreshMenuItem: MenuItem
    private lateinit var copyMenuItem: MenuItem
    private lateinit var openBrowserMenuItem: MenuItem
    /**
     * Left uninitialised when the extra is missing; nextStep and onAfterResume check isInitialized
     * before using it.
     */
    private lateinit var webParams: WebLinkBean


    override val layoutId: Int
        get() = R.layout.activity_webview

    override fun initView() {
        super.initView()
        toolbar = findViewById(R.id.tool_bar)
        customWebView = findViewById(R.id.custom_web_view)
        webProgressbar = findViewById(R.id.web_loading_progressbar)
        intent.getParcelableExtra<WebLinkBean>(WEB_PARAMS_KEY)?.also {
            webParams = it
        }
    }

    override fun nextStep() {
        super.nextStep()
        if (!::webParams.isInitialized) {
            finish()
            return
        }
        val isExternal = webParams.isExternal
        val webTitle = webParams.title
        // An empty title shows the loading text until onReceivedTitle replaces it.
        toolbar.title = webTitle.ifEmpty {
            mContext.getString(R.string.q_loading)
        }
        toolbar.inflateMenu(R.menu.menu_web)
        toolbar.setOnMenuItemClickListener(this)
        shareMenuItem = toolbar.menu.findItem(R.id.action_share)
        refreshMenuItem = toolbar.menu.findItem(R.id.action_refresh)
        copyMenuItem = toolbar.menu.findItem(R.id.action_copy)
        openBrowserMenuItem = toolbar.menu.findItem(R.id.action_open_browser)
        shareMenuItem.isVisible = webParams.isShare
        refreshMenuItem.isVisible = webParams.isRefresh
        copyMenuItem.isVisible = webParams.isCopy
        openBrowserMenuItem.isVisible = webParams.isOpenBrowser
        // External links get no menu at all, overriding the visibility flags set above.
        if (isExternal) {
            toolbar.menu.clear()
        }
        toolbar.navigationIcon = IconHelper.createIcon(mContext, GoogleMaterial.Icon.gmd_close).apply {
            color = IconicsColor.colorInt(Color.WHITE)
            sizeDp = 18
        }
        toolbar.setNavigationOnClickListener {
            finish()
        }
        customWebView.setWebChromeClientCallBack(object : WebViewTitleProgressListener() {
            override fun onProgressChanged(progress: Int) {
                super.onProgressChanged(progress)
                // For example, 40 shows the bar at 40, and 100 hides it.
                if (progress < 100) {
                    webProgressbar.visibility = View.VISIBLE
                    webProgressbar.progress = progress
                } else {
                    webProgressbar.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(title: String) {
                super.onReceivedTitle(title)
                // An external link that came with its own title keeps that title; otherwise the
                // page title replaces the toolbar title.
                if (isExternal && webTitle.isNotEmpty()) {
                    return
                }
                toolbar.title = title
            }
        })
        customWebView.setWebViewClientCallBack(object : WebViewNavigationListener() {
            override fun shouldOverrideUrlLoading(url: String): Boolean {
                // LinkUrlManager decides how the URL is opened, and its result is returned as the
                // override decision.
                return linkUrlManager.openUrl(mContext, LinkUrlManager.UrlBuilder(url))
            }
        })
        customWebView.loadUrl(webParams.url)
    }

    override fun onAfterResume() {
        super.onAfterResume()
        if (!::webParams.isInitialized) {
            return
        }
        AnalyticsHelper.instance.logScreenView(hostActivity, webParams.linkSource)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks the page history first and only reaches the activity once there is nothing
        // left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && customWebView.canGoBack()) {
            customWebView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Items are matched by identity against those looked up in nextStep; once the
        // external-link clear has run, none of them can be clicked.
        if (item == shareMenuItem) {
            ShareHelper.instance.shareText(hostActivity, webParams.url)
        } else if (item == refreshMenuItem) {
            customWebView.reload()
        } else if (item == copyMenuItem) {
            copyUrlToClipboard()
        } else if (item == openBrowserMenuItem) {
            IntentUtils.openUrl(mContext, webParams.url)
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView's extra processing while the activity is hidden; onResume below
        // resumes it.
        customWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        customWebView.onResume()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the base teardown runs.
        customWebView.destroy()
        super.onDestroy()
    }

    private fun copyUrlToClipboard() {
        ClipboardUtils.getInstance.copy(webParams.url)
        ToastUtils.instance.showToast(mContext, R.string.copy_successfully)
    }

    companion object {
        private const val WEB_PARAMS_KEY = "web_params_key"
        /**
         * WebLinkBean must be Parcelable, since it travels as an Intent extra and is read back
         * with getParcelableExtra.
         */
        fun createIntent(context: Context, webParams: WebLinkBean): Intent {
            return Intent(context, WebViewActivity::class.java)
                .apply {
                    putExtra(WEB_PARAMS_KEY, webParams)
                }
        }
    }
}
