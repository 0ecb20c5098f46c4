package com.brilatia.arya.ui.widget.webview

/**
 * No-op base callbacks for page title and loading progress updates.
 */
open class WebViewTitleProgressListener {
  open fun onReceivedTitle(title: String) {}
  open fun onProgressChanged(progress: Int) {}
}
