/*
 * Opens the list of apps similar to the current one when the title of the similar recommendation
 * is tapped, using the holder's context.
 */
package com.brilatia.arya.ui.activity.misc

import android.view.View

import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher

internal class SimilarMoreClickListener(
    private val holder: AppRecommendHolder,
    private val panel: AppDetailPanel,
    private val simpleAppInfo: SimpleAppInfo,
) : View.OnClickListener {
  override fun onClick(v: View) {
    ActivityLauncher.openSimilarApps(holder.context, simpleAppInfo)
  }
}
