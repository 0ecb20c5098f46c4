/*
 * View side of an MVP contract for an app detail screen: it shows a loading state, then either an
 * error or the detail together with similar and same-developer app lists.
 */
package com.brilatia.arya.ui.activity.contract

import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppSummary
import com.brilatia.arya.ui.base.mvp.MvpView

interface ListContract {

    interface ListView : MvpView {

        fun showLoading()

        fun showError(e: java.lang.Exception)

        fun showData(detailData: AppDetail, similarList: List<AppSummary>, developerAppList: List<AppSummary>)

    }
}
