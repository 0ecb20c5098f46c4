/*
 * Settings screen. initView binds the toolbar, app bar and frame container. nextStep then titles
 * the toolbar, wires a menu entry that opens the debug screen, and places a
 * PreferenceSettingsFragment in the frame through a FragmentSwitcher. nextStep reads the views
 * bound in initView, so it must run after it, or the lateinit reads throw. onAfterResume logs a
 * screen view.
 */
package com.brilatia.arya.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.fragment.PreferenceSettingsFragment
import com.brilatia.arya.ui.misc.FragmentSwitcher
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.google.android.material.appbar.AppBarLayout

class SettingActivity : ThemeActivity() {
    /**
     * Created on first use in nextStep, so supportFragmentManager is only read once the activity
     * is running.
     */
    private val fragmentManagerUtils by lazy {
        FragmentSwitcher(supportFragmentManager)
    }
    private lateinit var toolbar: Toolbar
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var settingFrameLayout: FrameLayout
    override val layoutId: Int
        get() = R.layout.activity_setting

    override fun initView() {
        super.initView()
        toolbar = findViewById(R.id.tool_bar)
        appBarLayout = findViewById(R.id.appbar_layout)
        settingFrameLayout = findViewById(R.id.setting_frame_layout)
    }

    override fun onAfterResume() {
        super.onAfterResume()
        AnalyticsHelper.instance.logScreenView(hostActivity)
    }

    override fun nextStep() {
        super.nextStep()
        setupToolbar(toolbar)
        toolbar.setTitle(R.string.setting)
        // The debug panel (market base URL, crash logs, tasks) is reached from here.
        toolbar.inflateMenu(R.menu.menu_setting)
        // Returning true marks the click as handled.
        toolbar.menu.findItem(R.id.action_debug).setOnMenuItemClickListener {
            ActivityLauncher.openDebug(activity)
            true
        }
        fragmentManagerUtils.showFragment(settingFrameLayout, PreferenceSettingsFragment.newInstance())
    }

    companion object {
        /**
         * The only factory for launching this screen; it carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SettingActivity::class.java)
        }
    }
}
