package com.brilatia.arya.ui.fragment.contract

import com.synetix.components.appmarket.core.model.AppUpdate
import com.brilatia.arya.ui.base.mvp.MvpView
import com.brilatia.arya.ui.fragment.bean.UpdateAppMulti

interface UpdateListContract {
    interface UpdateListView : MvpView {
        fun showLoading()
        fun onAppIgnored()
        fun onIgnoreCancelled()
        /**
         * Receives the display rows and the raw AppUpdate list together, plus the row to scroll to
         * (-1 for none).
         */
        fun showUpdateList(updateMultiList: List<UpdateAppMulti>, updates: List<AppUpdate>, scrollPosition: Int)
        fun showError(exception: Exception)
    }
}
