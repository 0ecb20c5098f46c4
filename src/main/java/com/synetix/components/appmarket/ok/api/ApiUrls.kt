/*
 * Process-wide URLs that stay empty until AppMarketClient copies non-empty values from config.
 */
package com.synetix.components.appmarket.ok.api

object ApiUrls {
    var baseUrl: String = ""
    var antiSpiderUrl: String = ""
}
