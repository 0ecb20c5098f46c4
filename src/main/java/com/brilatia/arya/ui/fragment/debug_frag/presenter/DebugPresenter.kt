/*
 * Backs a debug screen with two jobs. First, a single-choice dialog lets the user pick one of the
 * MarketBaseUrl enum values, and the choice is stored in DebugPrefs. Second, the app cache is
 * measured or cleared through StorageUtils on the IO dispatcher, and the result goes back to the
 * view. Each method returns at once when no view is attached.
 */
package com.brilatia.arya.ui.fragment.debug_frag.presenter

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.brilatia.arya.R
import com.brilatia.arya.model.bean.MarketBaseUrl
import com.brilatia.arya.model.prefs.DebugPrefs
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.fragment.debug_frag.contract.DebugContract
import com.brilatia.arya.utils.io.StorageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugPresenter : BasePresenter<DebugContract.DebugView>() {
    fun showMarketBaseUrlDialog(mActivity: Activity) {
        view ?: return
        val marketBaseUrlList = ArrayList<MarketBaseUrl>()
        val urlValues = ArrayList<String>()
        // This holds the position of the stored base URL among the enum values. If no value
        // matches, it stays -1 and no dialog is shown.
        var index = -1
        var i = 0
        val currentBaseUrl = DebugPrefs.get().getMarketBaseUrl()
        // Both lists are filled in enum order, so the dialog's "which" index picks the same entry.
        // If the stored URL is the third value, index becomes 2 and that item is preselected.
        for (url in MarketBaseUrl.values()) {
            urlValues.add(url.baseUrl)
            marketBaseUrlList.add(url)
            if (currentBaseUrl == url) index = i
            ++i
        }
        if (index == -1) return
        // Choosing the current entry again stores nothing.
        val dialog = MaterialDialog(mActivity)
                .title(R.string.debug_change_api_market_base_url)
                .listItemsSingleChoice(items = urlValues, initialSelection = index) { _: MaterialDialog, which: Int, _: CharSequence ->
                    if (which == index) return@listItemsSingleChoice
                    // For example, with index 2, tapping item 1 stores the second enum value and
                    // notifies the view.
                    val baseUrl = marketBaseUrlList[which]
                    DebugPrefs.get().setMarketBaseUrl(baseUrl)
                    view?.onMarketBaseUrlChanged()
                }
        dialog.show()
    }

    fun loadCacheSize(mActivity: Activity) {
        view ?: return
        presenterScope.launch {
            // The size is read off the main thread, and showCacheSize runs back on the presenter
            // scope's dispatcher.
            val cacheSize = withContext(Dispatchers.IO) {
                StorageUtils.getCacheSize(mActivity)
            }
            view?.showCacheSize(cacheSize)
        }
    }

    fun clearCache(mActivity: Activity) {
        view ?: return
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                StorageUtils.clearCache(mActivity)
            }
            // The view is told only after clearing has finished.
            view?.onCacheCleared()
        }
    }
}
