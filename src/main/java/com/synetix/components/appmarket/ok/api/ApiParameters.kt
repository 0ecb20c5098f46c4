/*
 * Holds the settings AppMarketClient reads at init: the base and anti-spider URLs, optional header
 * values, and the anti-spider flag and handler, all set through Builder.
 */
package com.synetix.components.appmarket.ok.api

import com.synetix.components.appmarket.core.misc.AntiSpiderHandler

class ApiParameters private constructor() {
    var baseUrl = ""
    var antiSpiderUrl = ""

    internal var headParams: HeadParams? = null
    internal var antiSpiderEnabled: Boolean = false
    internal var antiSpiderHandler: AntiSpiderHandler? = null

    /**
     * Both URLs are required by the constructor, and an empty one makes AppMarketClient keep the
     * URL ApiUrls already holds.
     */
    class Builder(baseUrl: String, antiSpiderUrl: String) {
        private val config: ApiParameters = ApiParameters()
        fun headParams(headParams: HeadParams): Builder {
            config.headParams = headParams
            return this
        }

        init {
            config.baseUrl = baseUrl
            config.antiSpiderUrl = antiSpiderUrl
        }

        fun antiSpiderEnabled(
            antiSpiderEnabled: Boolean
        ) = apply {
            config.antiSpiderEnabled = antiSpiderEnabled
        }

        fun antiSpiderHandler(antiSpiderHandler: AntiSpiderHandler) = apply {
            config.antiSpiderHandler = antiSpiderHandler
        }

        /**
         * Returns the same object the builder fills, so setter calls made after build still change
         * it.
         */
        fun build(): ApiParameters {
            return config
        }
    }
}
