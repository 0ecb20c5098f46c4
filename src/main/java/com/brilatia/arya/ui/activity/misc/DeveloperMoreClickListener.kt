/*
 * Opens the developer's app list for the current app when the title of the developer
 * recommendation is tapped, using the holder's context.
 */
package com.brilatia.arya.ui.activity.misc

import android.view.View

import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher

internal class DeveloperMoreClickListener(
    private val holder: AppRecommendHolder,
    private val panel: AppDetailPanel,
    private val simpleAppInfo: SimpleAppInfo,
) : View.OnClickListener {
  override fun onClick(v: View) {
    ActivityLauncher.openDeveloperApps(holder.context, simpleAppInfo)
  }
}
