/*
 * Groups process-wide helpers: checking whether the activity stack holds any activity, relaunching
 * the app's launcher activity in a fresh task, showing and hiding the soft keyboard, and deriving
 * a device identifier. The methods share no state. restartApp and getDeviceId read the application
 * object from App, while the keyboard helpers work only from the views and activity they are
 * given.
 */
package com.brilatia.arya.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.brilatia.arya.app.App
import com.brilatia.arya.ui.misc.ActivityStackManager
import com.brilatia.arya.ui.misc.api.AppMarketInitializer
import java.util.UUID

object AppSystemUtils {

    fun hasDownloadTasks(): Boolean {
        // Returns true as soon as ActivityStackManager counts one or more activities.
        return ActivityStackManager.getInstance().getActivityCount() > 0
    }

    fun restartApp(mContext: Context) {
        try {
            val mApp = App.instance
            // The market SDK is initialised on the application object before the relaunch, so if
            // that call throws, the catch below swallows it and no restart happens.
            AppMarketInitializer.initSdk(mApp)

            // The launcher intent may be null, and so may its component; in either case the method
            // returns without starting anything.
            val intent = mContext.packageManager.getLaunchIntentForPackage(mContext.packageName)
            if (intent != null) {
                val cn = intent.component
                if (cn != null) {
                    // makeRestartActivityTask builds an intent that clears the existing task and
                    // starts the launcher activity as its new root.
                    val restartIntent = Intent.makeRestartActivityTask(cn)
                    mContext.startActivity(restartIntent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * hide soft input
     *
     * @param mActivity activity
     * @param mFocusView focus view
     */
    fun hideSoftInput(mActivity: Activity, mFocusView: View) {
        // The window token comes from the activity's currently focused view, while mFocusView only
        // supplies the context; with nothing focused the call does nothing.
        val view = mActivity.currentFocus
        if (view != null) {
            val inputMethodManager = mFocusView.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE)
            if (inputMethodManager is InputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(
                        view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * show soft input
     *
     * @param view view
     */
    fun showSoftInput(view: View) {
        // Focus is forced first because the input method only attaches to a focused view;
        // showSoftInput is then called with no flags.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        if (!view.isFocused) {
            view.requestFocus()
        }

        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (inputMethodManager is InputMethodManager) {
            inputMethodManager.showSoftInput(view, 0)
        }
    }

    fun getDeviceId(): String {
        val buildId = Build.ID
        val serialId = Build.SERIAL
        val deviceId = Build.DEVICE
        val mContext = App.mContext
        val anId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        // The high 64 bits come from the ANDROID_ID hash, and the low bits are the bitwise AND of
        // the three build hashes, each sign-extended from Int to Long, so the top 32 low bits are
        // set only when all three hashes are negative.
        return UUID(anId.hashCode().toLong(), buildId.hashCode().toLong() and serialId.hashCode().toLong() and deviceId.hashCode().toLong()).toString()
    }
}
