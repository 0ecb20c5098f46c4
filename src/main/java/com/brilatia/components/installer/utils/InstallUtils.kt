/*
 * Small helpers shared by the installer: they work out file types, turn numeric error codes and
 * throwables into text for the listener, and check device conditions.
 */
package com.brilatia.components.installer.utils

import android.os.Build
import android.util.Log

object InstallUtils {

    /**
     * The lower-case suffix with its dot (".apk", ".xapk"); "" when the name has none.
     */
    fun getFileExtension(path: String): String {
        // Only the last path segment is searched, so "/data/v1.2/app" gives "" and "/x/App.XAPK"
        // gives ".xapk".
        val name = path.substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        return if (dot < 0) "" else name.substring(dot).lowercase()
    }

    /**
     * The text reported to the listener with an error code.
     */
    fun getErrorMessage(code: Int): String {
        return when (code) {
            -1 -> "Unsupported file format"
            0 -> "The system installer could not be started"
            1 -> "The XAPK file could not be parsed"
            3 -> "Split APKs need Android 5.0 or newer"
            5 -> "The file could not be read or written"
            6 -> "The install session failed"
            7 -> "Cancelled by the user"
            8 -> "The file is missing or unreadable"
            10 -> "The XAPK file holds no APK"
            14 -> "There are no APK files to install"
            else -> "Install failed ($code)"
        }
    }

    /**
     * PackageInstaller sessions exist from Lollipop.
     */
    fun isPackageInstallerSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * True where a single APK skips the session and goes to the system's own installer: MIUI
     * (Xiaomi) blocks session installs of other apps while its "MIUI optimization" is on.
     */
    fun canSkipPrompt(): Boolean {
        // The check ignores case, so "Xiaomi" and "XIAOMI" both match.
        return Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
    }

    fun toErrorString(e: Exception): String {
        // Gives the same result as getThrowableMessage.
        return getThrowableMessage(e)
    }

    /**
     * The throwable's message, or its stack trace when it has none.
     */
    fun getThrowableMessage(t: Throwable): String {
        return t.message ?: Log.getStackTraceString(t)
    }
}
