/*
 * Declares the callbacks the debug screen's presenter uses to report back to its view.
 */
package com.brilatia.arya.ui.fragment.debug_frag.contract

import com.brilatia.arya.ui.base.mvp.MvpView

class DebugContract {

    /**
     * View for the debug screen: a changed market base URL, a cleared cache and its size.
     */
    interface DebugView : MvpView {
        fun onMarketBaseUrlChanged()
        fun onCacheCleared()
        fun showCacheSize(size: Long)
    }

}
