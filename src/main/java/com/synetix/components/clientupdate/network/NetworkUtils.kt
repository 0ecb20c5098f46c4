/*
 * Maps the device's active connection to a small integer code read from ConnectivityManager.
 */
package com.synetix.components.clientupdate.network

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /**
     * The kind of the active connection: 1 for Wi-Fi, 2 for mobile data, 0 for any other kind and
     * -1 without one.
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): Int {
        // The as? cast yields null if the service is missing or of another type, and that ends in
        // -1.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected) {
            return -1
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> 2
            else -> 0
        }
    }
}
