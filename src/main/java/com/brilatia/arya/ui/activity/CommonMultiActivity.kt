/*
 * Builds a tabbed pager screen from a FragmentMultiConfigBean read from the intent extra
 * "key_multi_fragment_param". initView binds the views. initData then creates one fragment and one
 * title per configured entry, keeping both in two lists that share indexes. It feeds those lists
 * to a pager adapter and drives a MagicIndicator tab bar from the same lists. A single tap on a
 * tab switches the page, and a double tap also asks that page's fragment to refresh.
 */
package com.brilatia.arya.ui.activity

import android.content.Context
import androidx.appcompat.widget.Toolbar
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.base.fragment.FragmentMultiConfigBean
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.fragment.DefaultFragment
import com.brilatia.arya.ui.misc.TabTitleFactory
import com.brilatia.arya.ui.misc.adapter.PagerFragmentAdapter
import com.brilatia.arya.ui.misc.adapter.StatePagerFragmentAdapter
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.listener.DoubleClickListener
import com.brilatia.arya.ui.widget.viewpager.CustomViewPager
import ezy.ui.layout.LoadingLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

open class CommonMultiActivity : ThemeActivity() {
    private lateinit var loadingLayout: LoadingLayout

    private lateinit var tabMagicIndicator: MagicIndicator

    private lateinit var customViewPager: CustomViewPager

    private lateinit var toolbar: Toolbar

    /**
     * Pages in config order: index i is pager page i, tab i and fragmentTitleList[i], and the tab
     * click handlers index straight into it.
     */
    private val fragmentList: ArrayList<SingleConfigFragment> by lazy {
        ArrayList<SingleConfigFragment>()
    }

    /**
     * initData reads these lateinit views, so it depends on this assignment having run first;
     * reading one earlier throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        super.initView()

        toolbar = findViewById(R.id.tool_bar)
        tabMagicIndicator = findViewById(R.id.tab_magic_indicator)
        customViewPager = findViewById(R.id.custom_view_pager)
        loadingLayout = findViewById(R.id.loading_layout)
    }

    override fun initData() {
        super.initData()

        val fragmentMultiConfig: FragmentMultiConfigBean? =
            intent?.getParcelableExtra("key_multi_fragment_param")

        // With no config, only the empty state is shown, and the toolbar, pager and tabs are left
        // unset.
        if (fragmentMultiConfig == null) {
            loadingLayout.showEmpty()
            return
        }

        // The toolbar is set up only when isBack is true, but its title is still set further down
        // either way.
        if (fragmentMultiConfig.isBack) {
            setupToolbar(toolbar)
        }

        val count: Int = fragmentMultiConfig.fragmentSingleConfigBeanList.size

        val fragmentTitleList = ArrayList<String>()

        // Each bean adds exactly one fragment and one title, so the two lists stay equal in length
        // even when instantiation fails.
        for (index: Int in 0 until count) {
            val fragmentSingleConfigBean: FragmentSingleConfigBean =
                fragmentMultiConfig.fragmentSingleConfigBeanList[index]
            // Falls back to a default fragment when the configured class cannot be instantiated
            val fragment = try {
                // A class with no usable no-arg constructor, or one that is not a
                // SingleConfigFragment, throws here and is caught below.
                val fragment =
                    fragmentSingleConfigBean.clazz.newInstance() as SingleConfigFragment
                fragment.setSingleConfig(fragmentSingleConfigBean)
                fragment
            } catch (e: Exception) {
                e.printStackTrace()
                // The fallback fragment never receives setSingleConfig, unlike the configured one.
                DefaultFragment.newInstance()
            }

            fragmentList.add(fragment)
            fragmentTitleList.add(fragmentSingleConfigBean.title)
        }
        toolbar.title = fragmentMultiConfig.title
        customViewPager.setNoScroll(fragmentMultiConfig.noScroll)
        // Both adapters receive the same two lists, so titles line up with pages whichever adapter
        // is chosen.
        customViewPager.adapter = if (fragmentMultiConfig.isStateAdapter) {
            StatePagerFragmentAdapter(supportFragmentManager, fragmentList, fragmentTitleList)
        } else {
            PagerFragmentAdapter(supportFragmentManager, fragmentList, fragmentTitleList)
        }
        customViewPager.offscreenPageLimit = fragmentMultiConfig.offScreenPageLimit
        // Applied after the adapter is set, so the starting page is chosen from pages that already
        // exist.
        customViewPager.currentItem = fragmentMultiConfig.currentPageIndex

        tabMagicIndicator.navigator = CommonNavigator(activity)
            .also {
                // Tabs are spread to fill the width only for three or fewer pages: 3 pages gives
                // true, 4 pages gives false.
                it.setAdjustMode(fragmentList.size <= 3)
                it.isReselectWhenLayout = false
                it.adapter = object : CommonNavigatorAdapter() {
                    override fun getCount(): Int {
                        return fragmentList.size
                    }

                    override fun getIndicator(context: Context?): IPagerIndicator {
                        return TabTitleFactory.createIndicatorLine(activity)
                    }

                    // The index is captured per tab, so each listener always targets its own page
                    // and fragment.
                    override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                        val title = fragmentTitleList[index]
                        return TabTitleFactory.createBadgeTab(
                            activity, title,
                            object : DoubleClickListener() {

                                override fun onSingleClick() {
                                    customViewPager.currentItem = index
                                    fragmentList[index].clearToolbarMenu(activity, toolbar)
                                }

                                // Does the same switch and menu reset as a single tap, and then
                                // also calls onRefreshData on that page.
                                override fun onDoubleClick() {
                                    customViewPager.currentItem = index
                                    fragmentList[index].clearToolbarMenu(activity, toolbar)
                                    fragmentList[index].onRefreshData()
                                }
                            })
                    }
                }
            }
        // Links the pager and the indicator so the tab highlight follows swipes as well as taps.
        ViewPagerHelper.bind(tabMagicIndicator, customViewPager)
    }

    override fun onAfterResume() {
        super.onAfterResume()

        // Runs on every onAfterResume, so coming back to this screen logs it again.
        AnalyticsHelper.logScreenView(hostActivity)
    }

    /**
     * The layout must provide tool_bar, tab_magic_indicator, custom_view_pager and loading_layout.
     */
    override val layoutId: Int
        get() = R.layout.activity_common_multi

    companion object
}
