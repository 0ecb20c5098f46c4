/*
 * Copies Android Build and Build.VERSION values, plus SystemInfo.supportedAbis, into read-only
 * fields. Each value is read once, when an instance is constructed, so every report carries its
 * own snapshot.
 */
package com.brilatia.arya.utils.bean

import android.os.Build
import com.brilatia.arya.utils.system.SystemInfo

class DeviceInfo {
    val id: String = Build.ID
    val display: String = Build.DISPLAY
    val product: String = Build.PRODUCT
    val device: String = Build.DEVICE
    val board: String = Build.BOARD
    val manufacturer: String = Build.MANUFACTURER
    val model: String = Build.MODEL
    val bootloader: String = Build.BOOTLOADER
    /**
     * Nullable because Build.getRadioVersion can return null when no radio version is known.
     */
    val radioVersion: String? = Build.getRadioVersion()
    val hardware: String = Build.HARDWARE
    val serial: String = Build.SERIAL
    val incremental: String = Build.VERSION.INCREMENTAL
    val release: String = Build.VERSION.RELEASE
    val sdkInt: Int = Build.VERSION.SDK_INT
    val codename: String = Build.VERSION.CODENAME
    val supportedAbis: String = SystemInfo.supportedAbis
}
