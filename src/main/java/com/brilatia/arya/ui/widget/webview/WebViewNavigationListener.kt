package com.brilatia.arya.ui.widget.webview

/**
 * No-op base navigation callbacks; shouldOverrideUrlLoading returns false unless overridden.
 */
open class WebViewNavigationListener {
  open fun shouldOverrideUrlLoading(url: String): Boolean = false
  open fun onPageStarted() {}
  open fun onPageFinished() {}
  open fun onReceivedError() {}
}
