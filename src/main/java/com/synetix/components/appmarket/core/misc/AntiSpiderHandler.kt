/*
 * Abstract hook that takes a context, URL and user agent, and reports its result through
 * ResultCallback.
 */
package com.synetix.components.appmarket.core.misc

import android.content.Context

abstract class AntiSpiderHandler {
    abstract fun handle(
        context: Context,
        url: String,
        userAgent: String,
        callback: ResultCallback
    )
}
