/*
 * Lists the selectable color themes, each tying a numeric id to a normal style, a transparent
 * style and a primary color resource. ThemeManager takes the current entry from AppPrefs and asks
 * it for the navigation bar color, which depends on a user setting read at call time.
 */
package com.brilatia.arya.utils.theme

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.brilatia.arya.R
import com.brilatia.arya.app.App
import com.brilatia.arya.ui.misc.setting.Settings

/**
 * Ids run from 1 to 15 in declaration order, so each id is its ordinal plus one (Blue has ordinal
 * 0 and id 1), and a lookup by id differs from one by ordinal.
 */
enum class Theme(val id: Int, val style: Int, val transparentStyle: Int, @ColorRes val majorColorRes: Int) {
    Blue(1, R.style.Custom_BlueTheme, R.style.Custom_BlueTheme_Transparent, R.color.colorBluePrimary),
    Brown(2, R.style.Custom_BrownTheme, R.style.Custom_BrownTheme_Transparent, R.color.colorBrownPrimary),
    Purple(3, R.style.Custom_PurpleTheme, R.style.Custom_PurpleTheme_Transparent, R.color.colorPurplePrimary),
    Teal(4, R.style.Custom_TealTheme, R.style.Custom_TealTheme_Transparent, R.color.colorTealPrimary),
    Green(5, R.style.Custom_GreenTheme, R.style.Custom_GreenTheme_Transparent, R.color.colorGreenPrimary),
    Pink(6, R.style.Custom_PinkTheme, R.style.Custom_PinkTheme_Transparent, R.color.colorPinkPrimary),
    Orange(7, R.style.Custom_OrangeTheme, R.style.Custom_OrangeTheme_Transparent, R.color.colorOrangePrimary),
    DeepPurple(8, R.style.Custom_DeepPurpleTheme, R.style.Custom_DeepPurpleTheme_Transparent, R.color.colorDeepPurplePrimary),
    Indigo(9, R.style.Custom_IndigoTheme, R.style.Custom_IndigoTheme_Transparent, R.color.colorIndigoPrimary),
    Cyan(10, R.style.Custom_CyanTheme, R.style.Custom_CyanTheme_Transparent, R.color.colorCyanPrimary),
    LightGreen(11, R.style.Custom_LightGreenTheme, R.style.Custom_LightGreenTheme_Transparent, R.color.colorLightGreenPrimary),
    Lime(12, R.style.Custom_LimeTheme, R.style.Custom_LimeTheme_Transparent, R.color.colorLimePrimary),
    DeepOrange(13, R.style.Custom_DeepOrangeTheme, R.style.Custom_DeepOrangeTheme_Transparent, R.color.colorDeepOrangePrimary),
    BlueGrey(14, R.style.Custom_BlueGreyTheme, R.style.Custom_BlueGreyTheme_Transparent, R.color.colorBlueGreyPrimary),
    /**
     * The comma before the semicolon is a permitted trailing comma and adds no entry.
     */
    Blank(15, R.style.Custom_BlankTheme, R.style.Custom_BlankTheme_Transparent, R.color.colorBlankPrimary),;

    /**
     * Reads the setting and resolves the color through App.mContext on every call, so a changed
     * setting takes effect the next time it is asked: the theme's primary color when the
     * navigation bar follows the theme, otherwise the black color resource.
     */
    @ColorInt
    fun getNavigationBarColor(): Int {
        return if (Settings.getInstance().isNavigationBarFollowsTheme) {
            ContextCompat.getColor(App.mContext, majorColorRes)
        } else {
            ContextCompat.getColor(App.mContext, R.color.black)
        }
    }
}
