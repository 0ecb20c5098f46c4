package com.brilatia.arya.ui.fragment

import android.view.View
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import ezy.ui.layout.LoadingLayout

/**
 * This page has no presenter or data source. On first load it only looks up its loading layout and
 * calls showError on it.
 */
class DefaultFragment : SingleConfigFragment() {

    private lateinit var loadingLayout: LoadingLayout

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        loadingLayout = rootView.findViewById(R.id.loading_layout)
        loadingLayout.showError()
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        AnalyticsHelper.instance.logFragmentScreenView(hostActivity, hostFragment)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_default
    }

    companion object DefaultFragmentFactory {
        fun newInstance(): DefaultFragment {
            return DefaultFragment()
        }
    }
}
