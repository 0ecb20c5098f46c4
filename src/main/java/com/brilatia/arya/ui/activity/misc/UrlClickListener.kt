/*
 * Opens the app source's URL through IntentUtils on a tap. A null source, a null URL and an empty
 * URL all do nothing.
 */
package com.brilatia.arya.ui.activity.misc

import android.view.View

import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppSource
import com.brilatia.arya.utils.IntentUtils

internal class UrlClickListener(
    private val source: AppSource?,
    private val panel: AppDetailPanel,
    private val appDetail: AppDetail,
) : View.OnClickListener {
  override fun onClick(v: View) {
    val url = source?.url
    if (url != null && url.isNotEmpty()) {
      IntentUtils.openUrl(panel.mContext, url)
    }
  }
}
