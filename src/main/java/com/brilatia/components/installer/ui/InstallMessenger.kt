/*
 * Shows installer feedback and adjusts a context's resource locale. Error toasts are queued on a
 * lazily created main-looper Handler, so showInstallError may be called from any thread; each
 * toast later runs as a ToastTask holding the given context and string id. isActivityFinishing is
 * shared with InstallProgressDialog to skip UI work on an Activity that is finishing or, from API
 * 17, destroyed; a context that is not an Activity always counts as live.
 */
package com.brilatia.components.installer.ui

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.brilatia.components.installer.R
import java.util.Locale

object InstallMessenger {

    /**
     * Created on first use; posting to it moves work onto the UI thread whatever thread the caller
     * is on.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun isActivityFinishing(context: Context): Boolean {
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        return context is Activity && (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) context.isDestroyed || context.isFinishing else context.isFinishing)
    }

    /**
     * Toasts appear only for UI mode 4; codes other than -1, 5 and 7 show the generic failure
     * text.
     */
    fun showInstallError(mContext: Context, uiMode: Int, mErrorCode: Int) {
        if (uiMode == 4) {
            when (mErrorCode) {
                -1 -> {
                    showToast(mContext, R.string.installer_file_format_error)
                }

                5 -> {
                    showToast(mContext, R.string.installer_io_error)
                }

                7 -> {
                    showToast(mContext, R.string.installer_user_canceled)
                }

                else -> showToast(mContext, R.string.installer_failed)
            }
        }
    }

    private fun showToast(context: Context, resId: Int) {
        // Posting instead of calling Toast.makeText directly lets background installer threads
        // show toasts; the toast appears once the main thread reaches the queued task.
        mainHandler.post(ToastTask(context, resId))
    }

    private class ToastTask(private val context: Context, private val resId: Int) : Runnable {
        override fun run() {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Overwrites the locale in the context's Resources configuration, so later string lookups
     * through those resources use it; nothing happens when resources is null.
     */
    fun updateLocale(context: Context, locale: Locale) {
        val contextRes = context.resources
        contextRes?.run {
            val dm = contextRes.displayMetrics
            val config = contextRes.configuration
            // setLocale is used from API 24; older versions assign the locale field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale)
            } else {
                config.locale = locale
            }
            contextRes.updateConfiguration(config, dm)
        }
    }
}
