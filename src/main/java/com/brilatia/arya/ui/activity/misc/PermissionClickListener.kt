/*
 * Opens the common page with the permission heading and the permission title passed in by
 * bindPermission.
 */
package com.brilatia.arya.ui.activity.misc

import android.view.View
import android.widget.TextView

import com.brilatia.arya.R
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher

internal class PermissionClickListener(
    private val permissionTitle: String,
    private val textView: TextView,
    private val panel: AppDetailPanel,
) : View.OnClickListener {
  override fun onClick(v: View) {
    // Both strings are resolved through the panel's context at click time.
    ActivityLauncher.openCommonPage(panel.mContext, panel.mContext.getString(R.string.permission), permissionTitle)
  }
}
