/*
 * Exposes two device values, each computed once on first access and then kept for the process: the
 * secure Android ID and a comma-joined list of CPU ABIs.
 */
package com.brilatia.arya.utils.system

import android.os.Build
import android.provider.Settings

import com.brilatia.arya.app.App

object SystemInfo {
    val androidId: String by lazy {
        Settings.Secure.getString(App.mContext.contentResolver, Settings.Secure.ANDROID_ID)
    }

    val supportedAbis: String by lazy {
        val cpuAbi = StringBuilder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Build.SUPPORTED_ABIS?.let { supportedAbi ->
                for (i in supportedAbi.indices) {
                    cpuAbi.append(supportedAbi[i])
                    // The comma is skipped after the last entry, so arm64-v8a and armeabi-v7a give
                    // "arm64-v8a,armeabi-v7a".
                    if (i != supportedAbi.size - 1) {
                        cpuAbi.append(",")
                    }
                }
            }
        } else {
            @Suppress("DEPRECATION")
            cpuAbi.append(Build.CPU_ABI).append(",").append(Build.CPU_ABI2)
        }
        cpuAbi.toString()
    }
}
