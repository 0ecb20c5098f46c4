package com.brilatia.arya.app

import com.brilatia.arya.model.bean.MarketBaseUrl
import com.brilatia.arya.model.prefs.DebugPrefs

/**
 * 当前使用的市场 BaseUrl
 */
object MarketBaseUrlHolder {

    /**
     * The market chosen in the debug settings; PureApk unless another one is stored there.
     */
    fun getMarketBaseUrl(): MarketBaseUrl {
        return DebugPrefs.get().getMarketBaseUrl()
    }
}
