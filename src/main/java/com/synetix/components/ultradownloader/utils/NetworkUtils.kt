/*
 * Answers connectivity questions from ConnectivityManager, turning a missing service or any
 * exception into false, and formats byte rates for display.
 */
package com.synetix.components.ultradownloader.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

internal object NetworkUtils {

    fun isNetworkConnected(mContext: Context): Boolean {
        try {
            val networkInfo = (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                    ?.activeNetworkInfo
            // No active network yields false.
            return networkInfo?.isConnected ?: false
        } catch (e: Exception) {
        }

        return false
    }

    fun isMobileNetworkAvailable(mContext: Context): Boolean {
        try {
            val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            var networkInfo: NetworkInfo? = null
            if (cm != null) {
                networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            }
            // True only when a mobile network exists and is both available and connected.
            return networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Uses 1024-based units and one decimal in the default locale, e.g. 1536 gives 1.5 KB/s and
     * 3145728 gives 3.0 MB/s; zero or negative input gives 0 KB/s.
     */
    fun formatSpeed(bytesPerSecond: Long): String {
        return when {
            bytesPerSecond <= 0 -> "0 KB/s"
            bytesPerSecond < 1_048_576 -> // < 1 MB/s
                String.format("%.1f KB/s", bytesPerSecond / 1024f)
            bytesPerSecond < 1_073_741_824 -> // < 1 GB/s
                String.format("%.1f MB/s", bytesPerSecond / (1024f * 1024f))
            else ->
                String.format("%.1f GB/s", bytesPerSecond / (1024f * 1024f * 1024f))
        }
    }
}
