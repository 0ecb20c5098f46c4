package com.synetix.components.downloader.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtils {

    /**
     * Whether the mobile network is available and connected.
     *
     * @param context [Context]
     * @return Returns true if the mobile network is available and connected, otherwise returns false.
     */
    fun isMobileNetworkAvailable(context: Context): Boolean {
        // Any exception, such as a SecurityException without network-state permission, counts as
        // no network.
        try {
            val manager: ConnectivityManager? = when (val service: Any? =
                context.getSystemService(Context.CONNECTIVITY_SERVICE)) {
                is ConnectivityManager -> {
                    service
                }
                else -> {
                    null
                }
            }
            // Only the mobile connection is checked, so a device on Wi-Fi alone yields false.
            val networkInfo: NetworkInfo? = manager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected) {
                return true
            }
        } catch (e: Exception) {
            // ignore
        }
        return false
    }
}
