package com.brilatia.arya.ui.fragment.debug_frag.contract

import com.brilatia.arya.ui.base.mvp.MvpView

class ProgressContract {

    /**
     * View for long-running work that shows a loading state and reports progress as a Long.
     */
    interface ProgressView : MvpView {
        fun showLoading()
        fun hideLoading()
        fun showProgress(progress: Long)
    }

}
