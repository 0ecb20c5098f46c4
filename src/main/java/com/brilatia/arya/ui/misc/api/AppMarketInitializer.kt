package com.brilatia.arya.ui.misc.api

import android.app.Application
import androidx.core.content.ContextCompat
import com.synetix.components.appmarket.ok.AppMarketClient
import com.synetix.components.appmarket.ok.api.ApiParameters
import com.synetix.components.appmarket.ok.api.HeadParams
import com.synetix.components.appmarket.spider.AntiSpiderTask
import com.synetix.components.appmarket.spider.UiOptions
import com.brilatia.arya.app.UrlBuilder
import com.brilatia.arya.model.net.okhttp.OkHttpClientHolder
import com.brilatia.arya.utils.locale.LocaleManager
import com.brilatia.arya.utils.theme.ThemeManager

/**
 * 应用市场 SDK 的初始化器 负责构建 API 配置（Headers、Access Key、UI主题等）， 并向 AppMarketClient 发起单例初始化操作。
 */
object AppMarketInitializer {

    var appKey: String = ""
        private set

    /**
     * 执行应用市场 SDK 的全局初始化。
     */
    fun initSdk(application: Application) {
        // This runs before any other setup so that OkHttpClientHolder.get() at the end is
        // read after the restart.
        OkHttpClientHolder.restart()

        // Get the access key.
        val accessKey = UrlBuilder.baseUrl
        val testMode = UrlBuilder.isTestMode
        val cfChallengeUrl = UrlBuilder.cfChallengeUrl
        // appKey holds the same key given to ApiParameters so other code can read it after init.
        // It stays unset until initSdk runs.
        appKey = accessKey

        var builder = ApiParameters.Builder(accessKey, cfChallengeUrl)

        // Build the api header parameters.
        val headParams = HeadParams().apply {
            // The language tag is read once here, so a later locale change takes effect only after
            // initSdk is called again.
            hl = LocaleManager.getAppLanguageTag()
            applicationId = "com.brilatia.arya"
            flavor = ""
            versionCode = 6
            userAgentFlag = "ExampleMarket"
        }

        builder = builder.headParams(headParams)

        val antiSpiderHandler = AntiSpiderTask().apply {
            val currentTheme = ThemeManager.currentTheme
            // The theme color is resolved to a fixed color value at init time, so a later theme
            // change is not picked up until initSdk runs again.
            val majorColor = ContextCompat.getColor(application, currentTheme.majorColorRes)
            setUiOptions(
                UiOptions(
                    currentTheme.style,
                    majorColor,
                )
            )
        }

        // Anti-spider handling is turned on only when UrlBuilder reports test mode.
        builder = builder.antiSpiderHandler(antiSpiderHandler)
            .antiSpiderEnabled(testMode)

        // Build the api parameters.
        val apiParameters = builder.build()

        // Initialize the AppMarketClient.
        AppMarketClient.init(
            application,
            apiParameters,
            OkHttpClientHolder.get().builder,
        )
    }
}
