/*
 * Converts dp to pixels and reports screen width, screen height and status bar height, caching the
 * last three in lazy values read from App.mContext on first access.
 */
package com.brilatia.arya.utils

import android.content.Context
import com.brilatia.arya.app.App

object DisplayUtils {
    val instance get() = this


    /**
     * 像素转换(dp->px)
     *
     * @param dp dp
     * @return px
     */
    fun dipToPx(mContext: Context, dp: Float): Int {
        val displayMetrics = mContext.resources.displayMetrics
        // Adding 0.5 before truncation rounds to nearest for positive input, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

    fun readStatusBarHeight(mContext: Context): Int {
        var result = 0
        try {
            // Reads the resource id of the internal status_bar_height dimen by reflection; any
            // failure is printed and the result stays 0.
            val c = Class.forName("com.android.internal.R\$dimen")
            val `object` = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(`object`).toString())
            result = mContext.resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun getScreenHeight(): Int {
        return screenHeightLazy.value
    }

    fun getScreenWidth(): Int {
        return screenWidthLazy.value
    }

    //高度和状态保持不变的数据
    private val screenWidthLazy = lazy {
        // Each lazy value is computed once, so later rotation or display changes do not update
        // what the getters return.
        App.mContext.resources.displayMetrics.widthPixels
    }
    private val screenHeightLazy = lazy {
        App.mContext.resources.displayMetrics.heightPixels
    }
    private val statusBarHeightLazy = lazy {
        readStatusBarHeight(App.mContext)
    }

    fun getStatusBarHeight(): Int {
        return statusBarHeightLazy.value
    }
}
