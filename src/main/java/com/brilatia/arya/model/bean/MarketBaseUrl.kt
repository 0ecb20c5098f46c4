/*
 * Names the market servers. baseUrl looks up the system property on every read, so a value set
 * while the app runs is used from the next access.
 */
package com.brilatia.arya.model.bean

/**
 * The market servers the app can use. baseUrl is "scheme://host:port" without a trailing slash,
 * read from the system property "arya.market.<name>" (e.g. -Darya.market.PureApk=http://127.0.0.1:8080);
 * without it, a placeholder that names no real host.
 */
enum class MarketBaseUrl(private val defaultBaseUrl: String) {
    PureApk("http://market.invalid");

    /**
     * The !! cannot fail, because getProperty with a non-null default never returns null.
     */
    val baseUrl: String
        get() = System.getProperty("arya.market.$name", defaultBaseUrl)!!
}
