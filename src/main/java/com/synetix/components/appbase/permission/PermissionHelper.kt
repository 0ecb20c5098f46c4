/*
 * Checks and requests runtime permissions for PermissionActivity. hasMissingPermission tests each
 * permission with ContextCompat, requestIfNeeded shows the system dialog only when one is missing,
 * and checkGrantResults turns the callback arrays into the request code or -1. The shared
 * grantedCount counter is reset to zero on both exits of checkGrantResults. Permission arrays are
 * empty below Jelly Bean, so nothing is reported missing there.
 */
package com.synetix.components.appbase.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {
    const val STORAGE: Int = 1001
    /**
     * Used only inside checkGrantResults, and it starts each call at zero because both exits reset
     * it.
     */
    private var grantedCount = 0

    fun requestIfNeeded(
        mActivity: Activity,
        mContext: Context,
        permissionsList: Array<String>,
        requestCode: Int
    ): Boolean {
        val missingNeeded: Boolean = hasMissingPermission(mContext, permissionsList)
        if (missingNeeded) {
            ActivityCompat.requestPermissions(mActivity, permissionsList, requestCode)
        } else {
            return true
        }
        // False means a request was sent and the answer arrives later in
        // onRequestPermissionsResult; true means nothing was missing.
        return false
    }

    // Returns requestCode when every permission was granted, otherwise -1.
    fun checkGrantResults(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Int {
        for (i in permissions.indices) {
            // Two permissions with results GRANTED, DENIED give grantedCount 1, not 2, so -1 is
            // returned. If both are granted the count is 2 and the call returns requestCode, for
            // example 1001 for STORAGE.
            if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                grantedCount++
            }
        }
        // An interrupted request returns no permissions at all, which counts as denied.
        if (permissions.isNotEmpty() && grantedCount == permissions.size) {
            grantedCount = 0
            return requestCode
        }
        grantedCount = 0
        return -1
    }

    /**
     * Empty below Jelly Bean, so hasMissingPermission returns false and requestPermission answers
     * true without asking.
     */
    val storagePermissions: Array<String> =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) emptyArray() else
                arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

    fun hasMissingPermission(context: Context, permissions: Array<String>): Boolean {
        // Stops at the first denied permission; an empty array returns false.
        for (permission in permissions) {
            if (isPermissionDenied(context, permission)) {
                return true
            }
        }
        return false
    }

    private fun isPermissionDenied(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED
    }

    private val cameraPermissions: Array<String> = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) emptyArray() else
            arrayOf(Manifest.permission.CAMERA)

    private val audioPermissions: Array<String> = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) emptyArray() else
            arrayOf(Manifest.permission.RECORD_AUDIO)

    private val locationPermissions: Array<String> = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) emptyArray() else
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
}
