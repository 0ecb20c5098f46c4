/*
 * Fetches an app's detail, similar apps and same-developer apps at the same time within the
 * presenter's coroutine scope, then reports to the list view exactly once. The three requests are
 * started with async before any await, so they run concurrently. Only a missing detail turns the
 * result into an error. Failed list requests just leave their list empty.
 */
package com.brilatia.arya.ui.activity.presenter

import android.content.Context
import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.appmarket.ok.AppMarketRepository
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.contract.ListContract
import com.brilatia.arya.ui.base.mvp.BasePresenter
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AppInfoPresenter:BasePresenter<ListContract.ListView>(){
    fun loadAppInfo(mContext: Context, simpleAppInfo: SimpleAppInfo) {
        // If no view is attached, nothing is launched and no loading state is shown.
        view?.let {
            scope.launch {
                // Written both by the detail async block and by the outer catch, so the detail's
                // own failure is what showError receives.
                var failException : Exception ?= null
                var appInfo : AppDetail ?= null
                val similarApps = arrayListOf<AppSummary>()
                val developerApps = arrayListOf<AppSummary>()

                try {
                    it.showLoading()

                    val appData = AppDigest(
                        versionId = simpleAppInfo.versionId,
                        packageName = simpleAppInfo.packageName,
                        versionCode = simpleAppInfo.versionCode,
                        signatures = simpleAppInfo.signatures
                    )
                    //appInfo
                    val appInfoDeferred = async {
                        try {
                            AppMarketRepository.getAppDetailAsync(mContext, appData)
                        } catch (e: Exception) {
                            failException = e
                            null
                        }
                    }

                    //similar apps
                    val similarAppsDeferred = async {
                        try {
                            // A similar apps failure only leaves the list empty; it never stops
                            // showData.
                            AppMarketRepository.getSimilarAppsAsync(mContext,simpleAppInfo.packageName, 1).data
                        } catch (e: Exception) {
                            arrayListOf()
                        }
                    }

                    //Recommend from the developer
                    val developerAppsDeferred = if (simpleAppInfo.developerName .isNotEmpty()){
                        async {
                            try {
                                AppMarketRepository.getDeveloperAppsAsync(
                                    mContext,
                                    simpleAppInfo.developerName,
                                    simpleAppInfo.developerId,
                                    1
                                ).data
                            }catch (e:Exception){
                                arrayListOf()
                            }
                        }
                    }else{
                        null
                    }


                    appInfo = appInfoDeferred.await()
                    // The ?.let skips a null result, so a null data field adds nothing rather than
                    // failing.
                    similarAppsDeferred.await()?.let { list -> similarApps.addAll(list) }
                    developerAppsDeferred?.await()?.let { list -> developerApps.addAll(list) }
                } catch (e: Exception) {
                    // An exception already recorded from the detail request takes priority over a
                    // later one.
                    if (failException == null) {
                        failException = e
                    }
                    e.printStackTrace()
                } finally {
                    // Always report to the view, even when loading failed part way
                    if (appInfo != null) {
                        it.showData(appInfo,similarApps,developerApps)
                    } else {
                        // If the detail came back null without throwing, nothing was recorded, so
                        // a plain Exception is sent.
                        it.showError(failException?: Exception())
                    }
                }
            }
        }
    }
}
