/*
 * Loads the local APK assets for an InstallPackageView and reports the loading state, the results
 * or the failure to it.
 */
package com.brilatia.arya.ui.fragment.presenter

import android.content.Context
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.fragment.contract.InstallPackageContract
import com.brilatia.arya.utils.apkfile.ApkFileFinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstallPackagePresenter : BasePresenter<InstallPackageContract.InstallPackageView>(){

    fun loadLocalAssets(mContext: Context){
        view?.apply {
                // Nothing loads when no view is attached.
                presenterScope.launch {
                    try {
                        showLoading()
                        withContext(Dispatchers.IO) {
                            // Highest sortPosition comes first.
                            ApkFileFinder.listLocalAssets(mContext).sortedByDescending { it.sortPosition }.toMutableList()
                        }.let {
                            showResults(it)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        showError(e)
                    }
                }
        }

    }

}
