/*
 * Asks the app market to update a package at most once per ten minutes for each package name,
 * keeping the last request time in MiscPrefs. It then shows a hint dialog on the main thread.
 */
package com.brilatia.arya.ui.misc.api

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.synetix.components.appmarket.ok.AppMarketRepository
import com.brilatia.arya.R
import com.brilatia.arya.model.bean.PackageTimestamp
import com.brilatia.arya.model.prefs.MiscPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

object PackageUpdateNotifier {

    /**
     * 在确保强制更新间隔不少于 10 分钟后，通过 AppMarket
     * 发起更新请求，之后总是展示提示 Dialog。
     */
    suspend fun notifyUpdate(
        context: Context,
        packName: String,
    ) {
        try {
            withContext(Dispatchers.IO) {
                val reqTimestamp = MiscPrefs.getInstance().getReqUpdateBean(packName)
                // 10 * 60 * 1000 is 600,000 ms. For example, a call 5 minutes after the stored
                // time returns here without contacting the market.
                if (reqTimestamp != null &&
                    System.currentTimeMillis() - reqTimestamp.time < 10 * 60 * 1000
                ) {
                    return@withContext
                }
                AppMarketRepository.getRequestUpdateAsync(context, packName)
                // The time is stored only if getRequestUpdateAsync does not throw, so a failed
                // request does not start the wait.
                MiscPrefs.getInstance().setReqUpdateBean(
                    PackageTimestamp(packName, Date().time)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Because this is in finally, the dialog appears whether the request was sent, skipped
            // or failed.
            withContext(Dispatchers.Main) {
                showHintDialog(context)
            }
        }
    }

    /**
     * 展示一个带确定按钮的提示 Dialog。
     */
    private fun showHintDialog(context: Context) {
        MaterialDialog(context).apply {
            title(R.string.hint)
            message(R.string.req_update_hint_message, null, null)
            positiveButton(android.R.string.ok)
            show()
        }
    }
}
