/*
 * Defines the CMS list view: errors and results carry a refresh flag, results say whether more
 * pages exist, and the refresh indicator can be set.
 */
package com.brilatia.arya.ui.fragment.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import com.brilatia.arya.ui.fragment.bean.CmsItemMulti

class CmsListContract {
    interface CmsListView : MvpView {
        fun showError(exception: Exception, isRefresh: Boolean)
        fun showCmsList(list: List<CmsItemMulti>, isRefresh: Boolean, hasMorePage: Boolean)
        fun setRefreshing(refreshing: Boolean)
    }
}
