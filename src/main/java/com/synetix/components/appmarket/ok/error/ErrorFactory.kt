/*
 * Builds each of the four module exception types at most once, on first access, and returns that
 * same instance afterwards. Since instances are shared, each keeps the stack trace captured when
 * it was created.
 */
package com.synetix.components.appmarket.ok.error

/**
 * Error Factory
 */
internal object ErrorFactory {
    /**
     * WebTokenException
     */
    val webTokenException: WebTokenException by lazy {
        WebTokenException("WebView Verification Token Exception!")
    }

    /**
     * ApiTokenException
     */
    val apiTokenException: ApiTokenException by lazy {
        ApiTokenException("Http 403 Verification Token Exception!")
    }

    /**
     * NetworkException
     */
    val networkException: NetworkException by lazy { NetworkException("Network error!") }

    /**
     * UnknownException
     */
    val unknownException: UnknownException by lazy { UnknownException("Unknown Exception\uff01") }
}
