package com.brilatia.arya.utils.theme

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color.TRANSPARENT
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.view.WindowManager

import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity

import com.brilatia.arya.R
import com.brilatia.arya.model.prefs.AppPrefs
import com.brilatia.arya.ui.misc.setting.Settings
import com.brilatia.arya.utils.ColorUtils

object ThemeManager {
    /**
     * The theme is read from preferences on each access, not cached.
     */
    val currentTheme: Theme
        get() = AppPrefs.instance.theme

    /**
     * With the immersive status bar on, the bar takes colorPrimary. Otherwise it takes
     * colorPrimaryDark. Both colors resolve from the context's current theme, so call this after
     * applyTheme.
     */
    fun getPrimaryColor(mContext: Context): Int {
        return if (Settings.instance.isImmersiveStatusBar) {
            ColorUtils.resolveThemeColor(mContext, R.attr.colorPrimary)
        } else {
            ColorUtils.resolveThemeColor(mContext, R.attr.colorPrimaryDark)
        }
    }

    fun applyStatusBarColor(mActivity: FragmentActivity) {
        val primaryColor = getPrimaryColor(mActivity)
        setStatusBarColor(mActivity, primaryColor)
    }

    /**
     * Must run before the activity inflates its views for the style to affect them.
     */
    fun applyTheme(mContext: Context, @StyleRes style: Int) {
        mContext.setTheme(style)
    }

    private fun setStatusBarColor(activity: FragmentActivity, @ColorInt statusBarColor: Int) {
        qiu.niorgai.StatusBarCompat.setStatusBarColor(activity, statusBarColor, 0)
    }

    fun applyNavigationBarColor(mActivity: FragmentActivity) {
        setNavigationBarColor(mActivity, currentTheme.getNavigationBarColor())
    }

    /**
     * The translucent flag is cleared first because the window ignores navigationBarColor while
     * that flag is set.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun clearNavigationBarColor(mActivity: FragmentActivity) {
        if (SDK_INT >= LOLLIPOP) {
            mActivity.window.let {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                it.navigationBarColor = TRANSPARENT
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setNavigationBarColor(mActivity: FragmentActivity, @ColorInt navigationBarColor: Int) {
        // Does nothing below Lollipop, where windows have no navigation bar color.
        if (SDK_INT >= LOLLIPOP) {
            mActivity.window.navigationBarColor = navigationBarColor
        }
    }

    fun setLightStatusBar(mActivity: FragmentActivity, isLight: Boolean) {
        qiu.niorgai.StatusBarCompat.translucentStatusBar(mActivity, isLight)
    }
}
