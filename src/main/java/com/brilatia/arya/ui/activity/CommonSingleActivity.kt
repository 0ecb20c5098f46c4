/*
 * Hosts one SingleConfigFragment described by a FragmentSingleConfigBean in the extra
 * "key_single_fragment_param". createIntent writes that extra, and initData reads it back.
 * initData creates the fragment, or a DefaultFragment if that fails, configures it and shows it in
 * frameLayout.
 */
package com.brilatia.arya.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.fragment.DefaultFragment
import com.brilatia.arya.ui.misc.FragmentSwitcher
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper

class CommonSingleActivity : ThemeActivity() {
    /**
     * Stays null when the intent carries no config.
     */
    private var fragment: SingleConfigFragment? = null

    private lateinit var frameLayout: FrameLayout

    private lateinit var toolbar: Toolbar

    private var fragmentConfig: FragmentSingleConfigBean? = null

    override fun initView() {
        super.initView()
        toolbar = findViewById(R.id.tool_bar)
        frameLayout = findViewById(R.id.frame_layout)
    }

    override fun initData() {
        super.initData()
        // The toolbar is always set up here, unconditionally.
        setupToolbar(toolbar)

        intent?.run {
            val fragmentSingleConfig: FragmentSingleConfigBean? = getParcelableExtra("key_single_fragment_param")
            if (fragmentSingleConfig != null) {
                fragmentConfig = fragmentSingleConfig
                // Falls back to a default fragment when the configured class cannot be instantiated
                fragment = try {
                    fragmentSingleConfig.clazz.newInstance() as SingleConfigFragment
                } catch (e: Exception) {
                    e.printStackTrace()
                    DefaultFragment.newInstance()
                }
                toolbar.title = fragmentSingleConfig.title
                // Applied to whichever fragment was chosen, including the fallback.
                fragment?.setSingleConfig(fragmentSingleConfig)
                // fragment was assigned just above, so it is non-null at this point.
                FragmentSwitcher(supportFragmentManager).showFragment(frameLayout, fragment!!)
            }
        }
        // Skipped when no config was found, which leaves the frame empty.
        fragment?.clearToolbarMenu(activity, toolbar)
    }

    override fun onAfterResume() {
        super.onAfterResume()

        AnalyticsHelper.logScreenView(hostActivity)
    }

    override val layoutId: Int
        get() = R.layout.activity_common_single

    companion object {

        /**
         * Uses the same extra key that initData reads.
         */
        fun createIntent(context: Context, fragmentSingleConfigBean: FragmentSingleConfigBean): Intent {
            val intent = Intent(context, CommonSingleActivity::class.java)
            intent.putExtra("key_single_fragment_param", fragmentSingleConfigBean)
            return intent
        }
    }
}
