/*
 * Shows a block of HTML-formatted text from the fragment's single config, parsed on the first lazy
 * load, and logs a screen view each time the fragment becomes visible.
 */
package com.brilatia.arya.ui.fragment

import android.view.View
import android.widget.TextView
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.utils.text.HtmlUtils

class InfoTextFragment : SingleConfigFragment() {
    private lateinit var infoTv: TextView

    override fun getLayoutId(): Int = R.layout.fragment_text

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)

        infoTv = rootView.findViewById(R.id.info_tv)

        // If the config or its params are null, the text view keeps whatever text the layout gives
        // it.
        singleConfig?.fragParamsData?.let {
            infoTv.text = HtmlUtils.fromHtml(it)
        }
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        AnalyticsHelper.logFragmentScreenView(hostActivity, hostFragment)
    }
}
