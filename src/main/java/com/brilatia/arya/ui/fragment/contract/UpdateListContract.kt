package com.brilatia.arya.ui.fragment.contract

import com.synetix.components.appmarket.core.model.AppUpdate
import com.brilatia.arya.ui.base.mvp.MvpView
import com.brilatia.arya.ui.fragment.bean.UpdateAppMulti

interface UpdateListContract {
    interface UpdateListView : MvpView {
        fun showLoading()
        fun hideLoading()
        fun showEmpty()
        /**
         * Receives the display rows and the raw AppUpdate list together, plus the page they belong
         * to.
         */
        fun showUpdateList(updateMultiList: List<UpdateAppMulti>, updates: List<AppUpdate>, curPage: Int)
        fun showError(exception: Exception)
    }
}
