/*
 * Defines the installed apps view: it shows loading, an error, or the AppInfo list.
 */
package com.brilatia.arya.ui.fragment.contract

import com.brilatia.arya.ui.base.mvp.MvpView
import com.brilatia.arya.utils.bean.AppInfo

class InstalledAppsContract {
    interface InstalledAppsView : MvpView {
        fun showLoading()
        fun showError(exception: Exception)
        fun showAppList(apps: List<AppInfo>)
    }
}
