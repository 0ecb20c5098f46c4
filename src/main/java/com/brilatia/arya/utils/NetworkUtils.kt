/*
 * Answers connectivity questions from the system ConnectivityManager and TelephonyManager, looked
 * up through App.mContext on each call with no state kept between calls. The boolean checks fall
 * back to false when a service or network info is missing. The string lookups start from a default
 * label and keep it whenever a lookup fails or throws.
 */
package com.brilatia.arya.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.brilatia.arya.app.App

/**
 * Network utility methods.
 */
object NetworkUtils {
    val instance get() = this

    /**
     * Checks the network connectivity of the device.
     *
     * @return true if the device is connected to any network, false otherwise
     */
    fun isConnected(): Boolean {
            // A missing service or no active network both give false; otherwise the active
            // network's own connected flag decides.
            val connectivityManager = App.mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            if (connectivityManager != null) {
                val activeNetwork = connectivityManager.activeNetworkInfo
                if (activeNetwork != null) {
                    return activeNetwork.isConnected
                }
            }

            return false
        }

    val isWifiConnected: Boolean
        get() {
            val connectivityManager = App.mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val wifiInfo: NetworkInfo? = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            // Wi-Fi counts only when its info exists and is both available and connected; any
            // missing piece gives false.
            return wifiInfo != null && wifiInfo.isAvailable && wifiInfo.isConnected
        }

    fun isMobileConnected(): Boolean {
            val connectivityManager = App.mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Same rule as isWifiConnected, applied to the mobile network type.
            val mobileInfo: NetworkInfo? = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            return mobileInfo != null && mobileInfo.isAvailable && mobileInfo.isConnected
        }

    /**
     * Returns the mobile network operator name
     */
    fun getNetworkOperatorName(): String {
            // Stays "unknown" when the service is not a TelephonyManager or the lookup throws;
            // otherwise the name is returned as the service reports it.
            var operatorName = "unknown"
            try {
                val tm = App.mContext.getSystemService(Context.TELEPHONY_SERVICE)
                if (tm is TelephonyManager) {
                    operatorName = tm.networkOperatorName
                }
            } catch (ignored: Exception) {

            }
            return operatorName
        }

    fun getNetworkType(): String {
            var networkType = "UNKNOWN"
            try {
                val connectivityManager = App.mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val activeNetworkInfo = connectivityManager?.activeNetworkInfo
                // A null type, from no service or no active network, maps to NOT_CONNECTED; any
                // type other than mobile or Wi-Fi keeps UNKNOWN, as does an exception.
                networkType = when (activeNetworkInfo?.type) {
                    null -> "NOT_CONNECTED"
                    ConnectivityManager.TYPE_MOBILE -> {
                        "MOBILE"
                    }
                    ConnectivityManager.TYPE_WIFI -> {
                        "WIFI"
                    }
                    else -> networkType
                }
            } catch (ignored: Exception) {
            }
            return networkType
        }

    /**
     * Gets the name of the type of connection.
     */
    fun getNetworkGeneration(): String {
            var networkType = "UNKNOWN"
            try {
                val connectivityManager = App.mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val networkInfo = connectivityManager?.activeNetworkInfo
                if (networkInfo != null) {
                    // Wi-Fi returns early; every other active network, whatever its transport, is
                    // classified by the cellular radio type.
                    if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        return "WIFI"
                    } else {
                        // The hard cast and the networkType read are inside the try, so a wrong
                        // service type or a thrown exception leaves UNKNOWN.
                        val telephonyManager = App.mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        // Radio types are bucketed as listed, e.g. EDGE gives 2G, HSPA gives 3G
                        // and LTE gives 4G; any type not listed keeps UNKNOWN.
                        when (telephonyManager.networkType) {
                            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS -> networkType = "2G"
                            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA -> networkType = "3G"
                            (TelephonyManager.NETWORK_TYPE_LTE) -> networkType = "4G"
                        }
                    }
                } else {
                    // No active network info, including a missing ConnectivityManager, is reported
                    // as NOT_CONNECTED.
                    networkType = "NOT_CONNECTED"
                }
            } catch (ignored: Exception) {
            }

            return networkType
        }

}
