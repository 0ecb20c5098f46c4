/*
 * Tabbed pager fragment that builds its child pages and tab titles on first lazy load, picking a
 * four-page manager set, a two-page home set of web pages, or one CMS page per MainFragType given
 * to the factory. One fragment list feeds both the pager adapter and the MagicIndicator navigator
 * bound to the pager, so tab index and page index match. showDownloadTab and showUpdateTab store
 * the wanted tab and move the pager at once if it is built; otherwise the stored choice is applied
 * by the selectCurrentTab call at the end of the first load.
 */
package com.brilatia.arya.ui.fragment

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import com.brilatia.arya.R
import com.brilatia.arya.app.UrlBuilder
import com.brilatia.arya.ui.base.fragment.BaseDownloadFragment
import com.brilatia.arya.ui.base.fragment.BaseLazyFragment
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType
import com.brilatia.arya.ui.misc.TabTitleFactory
import com.brilatia.arya.ui.misc.adapter.PagerFragmentAdapter
import com.brilatia.arya.ui.misc.listener.DoubleClickListener
import com.brilatia.arya.ui.misc.listener.FragmentPageChangeListener
import com.brilatia.arya.ui.widget.viewpager.CustomViewPager
import com.brilatia.arya.utils.DisplayUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class MainFragment : BaseDownloadFragment() {

    enum class MainFragType(val titleId: Int, val cmsPageUrlType: CmsPageUrlType) {
        HOT_GAME(R.string.hot_game, CmsPageUrlType.HotGame),
        HOT_APP(R.string.hot_app, CmsPageUrlType.HotApp)
    }

    enum class MainChildFragType {
        DEFAULT, HOME, MANAGER
    }

    /**
     * Set only by the array factory and read only when mainChildFragType is neither MANAGER nor
     * HOME.
     */
    private var mainFragTypes: Array<MainFragType>? = null
    /**
     * DEFAULT falls through to the mainFragTypes branch; if that array is also null, no pages are
     * built and the pager stays empty.
     */
    var mainChildFragType: MainChildFragType = MainChildFragType.DEFAULT

    private val fragmentList: ArrayList<BaseDownloadFragment> by lazy { ArrayList() }
    private lateinit var tabMagicIndicator: MagicIndicator
    private lateinit var bazaarViewPager: CustomViewPager
    private var pagerAdapter: PagerFragmentAdapter ?= null
    /**
     * Pending tab request, kept so a call made before the first load still takes effect when the
     * views exist.
     */
    private var vpCurrentType: VpCurrentType = VpCurrentType.DEFAULT


    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)

        tabMagicIndicator = rootView.findViewById(R.id.tab_magic_indicator)
        bazaarViewPager = rootView.findViewById(R.id.bazaar_view_pager)

        val titleList = arrayListOf<String>()
        // Cleared so this load starts from an empty list instead of adding to pages already there.
        fragmentList.clear()
        // Titles and fragments are added in the same order, so tab i shows titleList[i] for
        // fragmentList[i]; the two lists must stay in step.
        if (mainChildFragType == MainChildFragType.MANAGER) {
            titleList.addAll(arrayOf(
                hostContext.getString(R.string.update),
                hostContext.getString(R.string.download),
                hostContext.getString(R.string.installed),
                hostContext.getString(R.string.install_package)
            ))
            fragmentList.addAll(listOf(
                UpdateFragment.newInstance(),
                DownloadTaskFragment.newInstance(),
                InstalledAppFragment.newInstance(),
                InstallPackageFragment.newInstance()
            ))
        } else if (mainChildFragType == MainChildFragType.HOME) {
            val choiceFragment = InsideWebFragment.newInstance(FragmentSingleConfigBean.Builder().setFragParamsData(UrlBuilder.getHomeUrl())
                .build()).apply {
                setPauseWebViewEnabled(false)
            }
            val classifyFragment = InsideWebFragment.newInstance(FragmentSingleConfigBean.Builder().setFragParamsData(UrlBuilder.getCategoryUrl())
                .build()).apply {
                setPauseWebViewEnabled(false)
            }
            titleList.addAll(listOf(
                hostContext.getString(R.string.choice),
                hostContext.getString(R.string.classify)
            ))
            fragmentList.addAll(listOf(
                choiceFragment,
                classifyFragment
            ))
        } else if (mainFragTypes != null) {
            val cmsFragmentList = kotlin.collections.ArrayList<BaseDownloadFragment>()
            // Each type adds one CMS page and its title, so an array of two types gives two tabs
            // in array order.
            mainFragTypes?.forEach {
                cmsFragmentList.add(CmsFragment.newInstance(FragmentSingleConfigBean.Builder()
                    .setCmsPageUrlType(it.cmsPageUrlType).build()))
                titleList.add(hostContext.getString(it.titleId))
            }
            fragmentList.addAll(cmsFragmentList)
        }

        // The limit equals the page count, e.g. four for the manager set, so no page is dropped
        // when the user moves away from it.
        bazaarViewPager.offscreenPageLimit = fragmentList.size
        pagerAdapter = PagerFragmentAdapter(childFragmentManager, fragmentList, titleList)
        bazaarViewPager.adapter = pagerAdapter
        bazaarViewPager.addOnPageChangeListener(FragmentPageChangeListener(fragmentList))

        ViewCompat.setElevation(tabMagicIndicator, DisplayUtils.dipToPx(hostContext, 4f).toFloat())
        val commonNavigator = CommonNavigator(hostContext)
        // Three or fewer tabs share the strip width evenly; the four manager tabs turn adjust mode
        // off.
        commonNavigator.isAdjustMode = fragmentList.size <= 3
        commonNavigator.isReselectWhenLayout = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getTitleView(ctx: Context, index: Int): IPagerTitleView {
                // index ranges over getCount, the fragment list size, so titleList must hold at
                // least that many entries.
                val title = titleList[index]

                return TabTitleFactory.createBadgeTab(
                    hostContext,
                    title,
                    object : DoubleClickListener() {
                        override fun onSingleClick() {
                            bazaarViewPager.currentItem = index
                        }

                        // A double tap switches to the tab and asks that page to reload through
                        // onRefreshData.
                        override fun onDoubleClick() {
                            bazaarViewPager.currentItem = index
                            fragmentList[index].onRefreshData()
                        }
                    })
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return TabTitleFactory.createIndicatorLine(hostContext)
            }
        }
        tabMagicIndicator.navigator = commonNavigator
        // Binding lets pager scrolls move the indicator, while the tab listeners above move the
        // pager.
        ViewPagerHelper.bind(tabMagicIndicator, bazaarViewPager)
        // Applies any tab asked for by showDownloadTab or showUpdateTab before the pager existed.
        selectCurrentTab()
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        // Skips work when onFirstLazyLoad has not yet set up the pager or built no pages, then
        // lets the current page load if visible.
        if (!this::bazaarViewPager.isInitialized || fragmentList.isEmpty()) {
            return
        }
        (pagerAdapter?.getItem(bazaarViewPager.currentItem) as? BaseLazyFragment)?.loadIfVisible()
    }

    private enum class VpCurrentType {
        DEFAULT, UPDATE, DOWNLOAD
    }

    fun showDownloadTab() {
        vpCurrentType = VpCurrentType.DOWNLOAD
        selectCurrentTab()
    }

    fun showUpdateTab() {
        vpCurrentType = VpCurrentType.UPDATE
        selectCurrentTab()
    }

    /**
     * Scans every page and keeps the last index matching vpCurrentType; with DEFAULT or no match
     * the position stays 0, e.g. showUpdateTab on the home set selects the first tab.
     */
    private fun selectCurrentTab() {
        if (!this::bazaarViewPager.isInitialized || fragmentList.isEmpty()) {
            return
        }
        var targetFragmentPosition = 0
        fragmentList.forEachIndexed { index, baseDownloadFragment ->
            if (vpCurrentType == VpCurrentType.DOWNLOAD
                && baseDownloadFragment is DownloadTaskFragment) {
                targetFragmentPosition = index
            } else if (vpCurrentType == VpCurrentType.UPDATE
                && baseDownloadFragment is UpdateFragment) {
                targetFragmentPosition = index
            }
        }
        pagerAdapter?.let {
            if (targetFragmentPosition in 0 until it.count) {
                bazaarViewPager.currentItem = targetFragmentPosition
            }
        }
    }

    companion object Factory {

        fun newInstance(mainFragTypes: Array<MainFragType>) :MainFragment {
            val fragment = MainFragment()
            fragment.mainFragTypes = mainFragTypes
            return fragment
        }

        /**
         * Leaves mainFragTypes null, so from this factory only MANAGER and HOME produce pages.
         */
        fun newInstance(mainChildFragType: MainChildFragType) :MainFragment {
            val fragment = MainFragment()
            fragment.mainChildFragType = mainChildFragType
            return fragment
        }

    }

}
