/*
 * Has no layout of its own. On nextStep it retargets the Intent that launched it to MainActivity,
 * so action, data and extras pass through unchanged. It then starts MainActivity, finishes, and
 * logs a screen view.
 */
package com.brilatia.arya.ui.activity

import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.utils.theme.ThemeManager

/**
 * 将启动它的 Intent 转交给 MainActivity
 */
class SplashSwiftActivity : ThemeActivity() {
    override val layoutId: Int
        get() = 0
    override fun applyTheme() {
        ThemeManager.instance.setLightStatusBar(hostActivity, true)
    }

    override fun applyThemeOverlay() {
        ThemeManager.instance.clearNavigationBarColor(hostActivity)
    }

    override fun nextStep() {
        super.nextStep()
        startMainAndFinish()
        AnalyticsHelper.instance.logScreenView(hostActivity)
    }

    private fun startMainAndFinish() {
        // setClass changes this same Intent and returns it.
        ActivityLauncher.startActivity(mContext, intent.setClass(mContext, MainActivity::class.java))
        finish()
    }
}
