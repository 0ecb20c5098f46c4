/*
 * Installs its own WebViewClient and WebChromeClient once, in the constructor. Each client
 * forwards to whichever listener is set when an event arrives, so the setters may be called later
 * or never. Without a navigation listener every URL loads in place. Only main-frame failures reach
 * the listener; errors of sub-resources such as images are ignored.
 */
package com.brilatia.arya.ui.widget.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's WebView: scripts and DOM storage on, navigation and title/progress handed to the
 * listeners set by its screen. With showErrorBlankPage a failed page is replaced by a blank one.
 */
class CustomWebView : WebView {
  private var navigationListener: WebViewNavigationListener? = null
  private var titleProgressListener: WebViewTitleProgressListener? = null
  private var showErrorBlankPage = false

  /**
   * Chains to the two-argument constructor, so the settings and clients are applied however the
   * view is made.
   */
  constructor(context: Context) : this(context, null)

  @SuppressLint("SetJavaScriptEnabled")
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    webViewClient = object : WebViewClient() {
      override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The listener's answer decides: true stops the WebView from loading the URL itself.
        return navigationListener?.shouldOverrideUrlLoading(request.url.toString()) ?: false
      }

      @Deprecated("Deprecated in Java")
      override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return navigationListener?.shouldOverrideUrlLoading(url) ?: false
      }

      override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        navigationListener?.onPageStarted()
      }

      override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        navigationListener?.onPageFinished()
      }

      override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) {
          if (showErrorBlankPage) {
            // Runs before the listener is told of the error. This load reports onPageStarted and
            // onPageFinished to the listener again.
            view.loadUrl("about:blank")
          }
          navigationListener?.onReceivedError()
        }
      }
    }
    webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        titleProgressListener?.onProgressChanged(newProgress)
      }

      override fun onReceivedTitle(view: WebView, title: String?) {
        super.onReceivedTitle(view, title)
        // A null title is passed on as an empty string, so the listener always gets a non-null
        // value.
        titleProgressListener?.onReceivedTitle(title ?: "")
      }
    }
  }

  fun setWebViewClientCallBack(navigationListener: WebViewNavigationListener) {
    this.navigationListener = navigationListener
  }

  fun setWebChromeClientCallBack(titleProgressListener: WebViewTitleProgressListener) {
    this.titleProgressListener = titleProgressListener
  }

  fun setShowErrorBlankPage(showErrorBlankPage: Boolean) {
    this.showErrorBlankPage = showErrorBlankPage
  }
}
