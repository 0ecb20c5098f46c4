/*
 * Builds the market's web-page and config URLs from the base URL chosen in the debug settings.
 * Every getter re-reads MarketBaseUrlHolder and the app language tag on each call. A market or
 * language change therefore shows up in the next URL requested, with nothing cached.
 */
package com.brilatia.arya.app

import com.brilatia.arya.model.prefs.DebugPrefs
import com.brilatia.arya.utils.locale.LocaleManager

/**
 * Page URLs carry the app language tag as hl, while the challenge and auto-update config URLs
 * carry no language parameter.
 */
object UrlBuilder {

    /**
     * Every path below is appended starting with "/", so a base URL that ends in a slash would
     * produce a double slash.
     */
    val baseUrl
        get() = MarketBaseUrlHolder.getMarketBaseUrl().baseUrl

    // Cloudflare 挑战页地址
    val cfChallengeUrl
        get() = "$baseUrl/pure-api/cf-challenge"

    /**
     * The debug screen's anti-spider switch, read on each access; initSdk reads it at start.
     */
    val isTestMode
        get() = DebugPrefs.get().isOpenAntiSpider()

    // 帮助页
    fun getFAQUrl() =
        "$baseUrl/pure-api/page/faq-safe.html?hl=${LocaleManager.getAppLanguageTag()}"

    // 首页
    fun getHomeUrl() =
        "$baseUrl/pure-api/page/home?hl=${LocaleManager.getAppLanguageTag()}"

    // 精选
    fun getFeaturedUrl() =
        "$baseUrl/pure-api/page/featured?hl=${LocaleManager.getAppLanguageTag()}"

    // 分类
    fun getCategoryUrl() =
        "$baseUrl/pure-api/page/category?hl=${LocaleManager.getAppLanguageTag()}"

    // 隐私
    val privacyPolicyUrl
        get() = "$baseUrl/pure-api/page/privacy-policy.html?hl=${LocaleManager.getAppLanguageTag()}"

    // 权限
    val permissionUrl
        get() = "$baseUrl/pure-api/page/permission.html?hl=${LocaleManager.getAppLanguageTag()}"

    // 开源
    val openSourceLibraryUrl
        get() = "$baseUrl/pure-api/page/open-source-library.html?hl=${LocaleManager.getAppLanguageTag()}"

    // 联系我们
    val contactUsUrl
        get() = "$baseUrl/pure-api/page/contact-us.html?hl=${LocaleManager.getAppLanguageTag()}"

    // 自动更新配置
    fun getAutoUpdateConfigUrl() =
        "$baseUrl/pure-api/config/auto_update"
}
