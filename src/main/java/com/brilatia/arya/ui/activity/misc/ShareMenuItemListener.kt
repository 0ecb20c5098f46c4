/*
 * Shares the app's share URL as text through the activity when it is tapped. An empty URL shares
 * nothing.
 */
package com.brilatia.arya.ui.activity.misc

import android.view.MenuItem

import com.synetix.components.appmarket.core.model.AppDetail
import com.brilatia.arya.utils.ShareHelper

internal class ShareMenuItemListener(
    private val shareUrl: String,
    private val panel: AppDetailPanel,
    private val appDetail: AppDetail,
) : MenuItem.OnMenuItemClickListener {
  override fun onMenuItemClick(item: MenuItem): Boolean {
    if (shareUrl.isNotEmpty()) {
      ShareHelper.shareText(panel.mActivity, shareUrl)
    }
    // Returning false leaves the click unconsumed, so the menu can go on with its default
    // handling.
    return false
  }
}
