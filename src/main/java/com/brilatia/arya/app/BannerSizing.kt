/*
 * Computes banner height at 16:9 from the screen width minus a 16dp margin on each side.
 */
package com.brilatia.arya.app

import com.brilatia.arya.utils.DisplayUtils

/**
 * Banner 区域尺寸工具
 */
object BannerSizing {

    /**
     * 计算横幅高度（屏幕宽度减去两侧边距，按16:9比例）
     */
    val height: Int get() {
        val screenWidth = DisplayUtils.getScreenWidth()
        val horizontalMarginDp = 16f
        val horizontalMargins = DisplayUtils.dipToPx(App.mContext, horizontalMarginDp)
        val bannerWidth = screenWidth - horizontalMargins * 2
        // Integer maths, for example 1080px wide with 48px margins gives 984 * 9 / 16 = 553 after
        // truncation.
        return bannerWidth * 9 / 16
    }
}
