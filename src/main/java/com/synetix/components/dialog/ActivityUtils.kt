/*
 * Reports whether a context is a non-null Activity that is not finishing.
 */
package com.synetix.components.dialog

import android.app.Activity
import android.content.Context

internal object ActivityUtils {
    fun isActivityAlive(context: Context?): Boolean {
        return context != null && context is Activity && !context.isFinishing
    }
}
