/*
 * Integer HTTP method codes; the sender accepts these two and rejects any other value.
 */
package com.synetix.components.clientupdate.network

/**
 * ApiRequest methods
 */
@Retention(AnnotationRetention.SOURCE)
annotation class Method {
    companion object HttpMethodInstance {
        const val GET = 2
        const val POST = 1
    }
}
