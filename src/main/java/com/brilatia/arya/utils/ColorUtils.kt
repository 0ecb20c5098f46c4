package com.brilatia.arya.utils

import android.content.Context

object ColorUtils {
    val instance get() = this

    fun toHexString(value: Int): String {
        // Masks off the alpha byte, so 0xFF123456 gives "#123456"; always six uppercase digits.
        return String.format("#%06X", value and 0xFFFFFF)
    }

    /**
     * @return the color of the provided theme attribute. Or 0 if it cannot be resolved.
     */
    fun resolveThemeColor(mContext: Context, attrRes: Int): Int {
        val typedArray = mContext.theme.obtainStyledAttributes(intArrayOf(attrRes))
        val color = typedArray.getColor(0, 0)
        // The color is read before recycle, since the TypedArray must not be used afterwards.
        typedArray.recycle()
        return color
    }
}
