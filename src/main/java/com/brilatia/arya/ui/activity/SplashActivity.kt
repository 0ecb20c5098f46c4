/*
 * Launch screen that first lays its content out behind the status and navigation bars. It then
 * waits 100 ms on the IO dispatcher inside the activity's coroutine scope, starts MainActivity and
 * finishes itself, so Back does not return here. Its theme hooks give a light status bar and clear
 * the navigation bar colour.
 */
package com.brilatia.arya.ui.activity

import android.view.View
import android.widget.ImageView
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.utils.theme.ThemeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启动页
 */
class SplashActivity : ThemeActivity() {
    private lateinit var splashLogoImageView: ImageView
    override val layoutId: Int
        get() = R.layout.activity_splash

    override fun applyTheme() {
        ThemeManager.instance.setLightStatusBar(hostActivity, true)
    }

    override fun applyThemeOverlay() {
        ThemeManager.instance.clearNavigationBarColor(hostActivity)
    }

    override fun initView() {
        super.initView()
        splashLogoImageView = findViewById(R.id.splash_logo_iv)
    }

    override fun nextStep() {
        super.nextStep()
        val decorView = window.decorView
        // These flags let the layout draw under the system bars while keeping its insets stable.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        scope.launch {
            withContext(Dispatchers.IO) {
                //Fake splash delay
                delay(100L)
            }
            // Runs after withContext returns, back on the scope's own dispatcher.
            startMainAndFinish()
        }
    }

    override fun onAfterResume() {
        super.onAfterResume()
        AnalyticsHelper.instance.logScreenView(hostActivity)
    }

    private fun startMainAndFinish() {
        ActivityLauncher.startActivity(mContext, MainActivity.createIntent(mContext))
        finish()
    }
}
