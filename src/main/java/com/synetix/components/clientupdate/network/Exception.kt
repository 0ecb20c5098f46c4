/*
 * String error codes handed to ResultCallback.onError; the empty-URL error uses the literal
 * "0x007" instead.
 */
package com.synetix.components.clientupdate.network

/**
 * Error types
 */
@Retention(AnnotationRetention.SOURCE)
annotation class Exception {
    companion object ErrorTypeInstance {
        const val PARSE_URL = "0x006"
        const val METHOD = "0x0010"
        const val NETWORK = "0x008"
        const val ENQUEUE = "0x009"
    }
}
