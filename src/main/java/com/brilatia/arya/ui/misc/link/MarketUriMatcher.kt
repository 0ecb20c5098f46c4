/*
 * Reports whether a URI uses the market scheme with details as its host.
 */
package com.brilatia.arya.ui.misc.link

import android.net.Uri

object MarketUriMatcher {
    fun isMarketDetailsUri(uri: Uri): Boolean {
        val scheme = uri.scheme
        val authority = uri.host
        return "market" == scheme && "details" == authority
    }
}
