package com.brilatia.arya.app

import com.brilatia.arya.model.bean.MarketBaseUrl

/**
 * 当前使用的市场 BaseUrl
 */
object MarketBaseUrlHolder {

    /**
     * Always returns PureApk; this holder offers no way to pick another market.
     */
    fun getMarketBaseUrl(): MarketBaseUrl {
        return MarketBaseUrl.PureApk
    }
}
