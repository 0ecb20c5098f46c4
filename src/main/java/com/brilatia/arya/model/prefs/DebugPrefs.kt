/*
 * Singleton over the debug_file preferences, created from the application context on first use. It
 * holds a chosen market base URL and an anti-spider switch.
 */
package com.brilatia.arya.model.prefs

import android.content.Context
import com.brilatia.arya.app.App
import com.brilatia.arya.model.bean.MarketBaseUrl

class DebugPrefs private constructor(
    context: Context
) : BasePrefs(context, "debug_file") {
    companion object {
        private var instance: DebugPrefs? = null
        fun get() = kotlin.run {
            if (instance == null) {
                synchronized(DebugPrefs::class.java) {
                    if (instance == null) {
                        instance = DebugPrefs(App.mContext)
                    }
                }
            }
            instance!!
        }

        private const val KEY_MARKET_BASE_URL = "key_market_base_url"
        private const val KEY_IS_OPEN_ANTI_SPIDER = "key_is_open_anti_spider"
    }

    fun getMarketBaseUrl(): MarketBaseUrl {
        val baseUrl = this[KEY_MARKET_BASE_URL, ""]
        // An empty or unknown stored URL leaves PureApk as the result. If several values share the
        // stored URL, the last one in declaration order wins.
        var marketBaseUrl: MarketBaseUrl? = MarketBaseUrl.PureApk
        if (baseUrl.isNotEmpty()) {
            MarketBaseUrl.values().forEach {
                if (baseUrl == it.baseUrl) {
                    marketBaseUrl = it
                }
            }
        }
        return marketBaseUrl!!
    }

    fun setMarketBaseUrl(marketBaseUrl: MarketBaseUrl) {
        val baseUrl = marketBaseUrl.baseUrl
        // An empty base URL is ignored, so the previously stored choice stays in place.
        if (baseUrl.isNotEmpty()) {
            putString(KEY_MARKET_BASE_URL, baseUrl)
        }
    }

    /**
     * Off unless setOpenAntiSpider(true) has been called.
     */
    fun isOpenAntiSpider() = run {
        this[KEY_IS_OPEN_ANTI_SPIDER, false]
    }

    fun setOpenAntiSpider(isOpenAntiSpider: Boolean) {
        putBoolean(KEY_IS_OPEN_ANTI_SPIDER, isOpenAntiSpider)
    }
}
