/*
 * Loads the installed-app list off the calling thread and passes it to the attached view. Unless a
 * refresh is requested, it first uses AppInstallManager's installedAppList and scans only if that
 * is empty. System apps are dropped and the rest are sorted by lastUpdateTime, newest first.
 */
package com.brilatia.arya.ui.fragment.presenter

import android.content.Context
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.fragment.contract.InstalledAppsContract
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.utils.bean.AppInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppListPresenter : BasePresenter<InstalledAppsContract.InstalledAppsView>() {

    fun loadAppList(mContext: Context, isRefresh: Boolean) {
        // With no view attached nothing launches, and the captured view receives every later
        // callback.
        view?.also {
            scope.launch {
                val data = arrayListOf<AppInfo>()
                try {
                    it.showLoading()
                    withContext(Dispatchers.IO) {
                        var appInfoList: List<AppInfo> = emptyList()
                        if (!isRefresh) {
                            appInfoList = AppInstallManager.instance.installedAppList
                        }
                        // A non-refresh call whose stored list is empty still scans.
                        if (isRefresh || appInfoList.isEmpty()) {
                            appInfoList = AppInstallManager.instance.scanInstalledApps()
                        }
                        appInfoList.filter {
                            !it.systemApp // 显示过滤掉系统应用
                        }.sortedByDescending {
                            it.lastUpdateTime // 根据时间降序列
                        }.let {
                            data.addAll(it)
                        }
                    }
                    // Runs after withContext returns; data is empty when every app is a system
                    // app.
                    it.showAppList(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // showAppList is skipped after any failure.
                    it.showError(e)
                }

            }
        }
    }
}
