/*
 * Declares the view side of the view and presenter pair that lists local APK assets, which
 * InstallPackagePresenter drives.
 */
package com.brilatia.arya.ui.fragment.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import com.brilatia.arya.utils.bean.ApkAssetBean

interface InstallPackageContract {
    /**
     * View for a list of APK asset results, which shows a loading state, an error or the results.
     */
    interface InstallPackageView : MvpView {
        fun showLoading()
        fun showError(exception: Exception)
        fun showResults(assets: List<ApkAssetBean>)
    }
}
