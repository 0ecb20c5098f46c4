/*
 * Shows one web page in a custom web view, taking its address from the config bean's parameter
 * string. Views and listeners are set up only on the first lazy load, which then starts the first
 * load; retry and pull-to-refresh both reload the same URL. The pageLoaded flag, set by the web
 * view's callbacks, decides whether a navigation stays in the web view or goes to the link
 * manager. Pausing and resuming the web view follow the fragment's lifecycle unless disabled.
 */
package com.brilatia.arya.ui.fragment

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.link.LinkUrlManager
import com.brilatia.arya.ui.widget.theme.ColorSwipeRefreshLayout
import com.brilatia.arya.ui.widget.webview.CustomWebView
import com.brilatia.arya.ui.widget.webview.WebViewNavigationListener
import com.brilatia.arya.utils.NetworkUtils
import ezy.ui.layout.LoadingLayout

class InsideWebFragment : SingleConfigFragment() {

    private lateinit var loadingLayout: LoadingLayout
    private lateinit var colorSwipeRefreshLayout: ColorSwipeRefreshLayout
    private var insideCwv: CustomWebView? = null
    /**
     * Reset by loadPage, onPageStarted and onReceivedError, and set only by onPageFinished.
     */
    private var pageLoaded = false
    private val linkUrlManager by lazy { LinkUrlManager() }
    private var url = ""
    /**
     * Defaults to true, so the web view follows the fragment's pause and resume unless a caller
     * turns it off.
     */
    private var pauseWebViewEnabled = true

    fun setPauseWebViewEnabled(pauseWebViewEnabled: Boolean) {
        this.pauseWebViewEnabled = pauseWebViewEnabled
    }

    fun getUrl(): String {
        return url
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_inside_web
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // If there is no config or no parameter string, the early return leaves url as the empty
        // string.
        url = singleConfigOrNull?.fragParamsData ?: return
    }

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        loadingLayout = rootView.findViewById(R.id.loading_layout)
        colorSwipeRefreshLayout = (rootView.findViewById( R.id.color_swipe_refresh_layout))
        insideCwv = rootView.findViewById(R.id.inside_cwv)
        loadingLayout.setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loadPage()
            }
        })
        colorSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadPage()
            }
        })
        insideCwv?.setWebViewClientCallBack(object : WebViewNavigationListener() {
            override fun onPageStarted() {
                super.onPageStarted()
                pageLoaded = false
            }

            override fun onPageFinished() {
                super.onPageFinished()
                pageLoaded = true
                colorSwipeRefreshLayout.isRefreshing = false
            }

            override fun onReceivedError() {
                super.onReceivedError()
                pageLoaded = false
                colorSwipeRefreshLayout.isRefreshing = false
                // The message depends on connectivity: with no connection, the network-retry text
                // is shown; otherwise the generic error text is used.
                loadingLayout.setErrorText(if (!NetworkUtils.instance.isConnected()) hostContext.getString(R.string.q_network_error_retry) else hostContext.getString(R.string.normal_error_info))
                loadingLayout.showError()
            }

            // Once the page has loaded, further navigations are handed to the link manager.
            override fun shouldOverrideUrlLoading(url: String): Boolean {
                // Before onPageFinished, URLs such as redirects during the first load fall through
                // to the default handling. Returning true marks the URL as handled here.
                return if (pageLoaded) {
                    createLinkUrlManager().openUrl(hostContext, LinkUrlManager.UrlBuilder(url))
                    true
                } else {
                    super.shouldOverrideUrlLoading(url)
                }
            }
        })
        insideCwv?.setShowErrorBlankPage(true)
        loadPage()
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        AnalyticsHelper.instance.logFragmentScreenView(hostActivity, hostFragment)
    }

    /**
     * Needs onFirstLazyLoad to have run first, because loadingLayout is lateinit and is assigned
     * only there.
     */
    private fun loadPage() {
        pageLoaded = false
        // Clears any error view left by a failed load, so a retry shows the web content again.
        loadingLayout.showContent()
        // The spinner stays on until onPageFinished or onReceivedError turns it off.
        colorSwipeRefreshLayout.isRefreshing = true
        insideCwv?.loadUrl(url)
    }

    override fun onRefreshData() {
        super.onRefreshData()
        // Runs a script in the current page through a javascript: URL, so it only has an effect if
        // the page defines that function.
        insideCwv?.loadUrl("javascript:$$.scrollTop()")
    }

    override fun onPause() {
        super.onPause()
        if (pauseWebViewEnabled) {
            insideCwv?.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (pauseWebViewEnabled) {
            insideCwv?.onResume()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        insideCwv?.destroy()
    }

    /**
     * Returns the one lazily created instance, so every opened link reuses the same manager.
     */
    private fun createLinkUrlManager(): LinkUrlManager {
        return linkUrlManager
    }

    companion object {
        /**
         * The bean must be set before the fragment is shown, because initView reads url from it.
         */
        fun newInstance(fragmentSingleConfigBean: FragmentSingleConfigBean): InsideWebFragment {
            val fragment = InsideWebFragment()
            fragment.setSingleConfig(fragmentSingleConfigBean)
            return fragment
        }
    }
}
