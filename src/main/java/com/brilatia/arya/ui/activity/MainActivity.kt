/*
 * Hosts the app's main screen: a non-swipeable pager of four fragments driven by a bottom
 * navigation bar, with a toolbar carrying a settings action and a search bar. Views are bound in
 * init, and initData, which relies on them, then wires the pager, the tabs, the menu and the
 * search click. Page changes flow from the pager's listener into the bottom bar, the app bar
 * elevation and the search bar visibility. Incoming intents are handed to LinkUrlManager, whose
 * flags can switch the pager to the manager page and open its download or update tab.
 */
package com.brilatia.arya.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.brilatia.arya.R
import com.brilatia.arya.app.UrlBuilder
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.base.fragment.BaseDownloadFragment
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.fragment.InsideWebFragment
import com.brilatia.arya.ui.fragment.MainFragment
import com.brilatia.arya.ui.misc.ActivityStackManager
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.adapter.StatePagerFragmentAdapter
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.link.LinkUrlManager
import com.brilatia.arya.ui.misc.listener.FragmentPageChangeListener
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.misc.update.ClientUpdater
import com.brilatia.arya.ui.widget.roundview.RoundLinearLayout
import com.brilatia.arya.ui.widget.viewpager.CustomViewPager
import com.brilatia.arya.utils.DisplayUtils
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.image.DrawableTinter
import com.brilatia.arya.utils.toast.ToastUtils
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.google.android.material.appbar.AppBarLayout
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial

/**
 * Back presses need a second press within two seconds to close every activity in the stack; the
 * page index survives recreation through the saved state bundle.
 */
class MainActivity : ThemeActivity() {

    /**
     * Starts at 0, so the first back press always differs from the current time by far more than
     * 2000 ms and shows the exit hint.
     */
    private var lastBackPressTime = 0L

    private lateinit var toolbar: Toolbar
    private lateinit var appbarLayout: AppBarLayout
    private lateinit var mainViewPager: CustomViewPager
    private lateinit var bottomNavigationView: AHBottomNavigation
    private lateinit var hintTv: TextView
    private lateinit var searchRoundLayout: RoundLinearLayout
    private lateinit var searchParentLl: LinearLayout
    private lateinit var mSettingMenuItem: MenuItem
    /**
     * Mirrors the pager's selected page: set in onPageSelected, written to the bundle on save and
     * read back on restore.
     */
    private var currentPageIndex = 0

    /**
     * Built on first access, which happens when initData creates the adapter. Order matters: index
     * 1 is the web page that gets the app bar elevation, and index 3 is the MANAGER fragment,
     * which selectManagerTabFromLink finds and updateSearchBar treats as the manager page.
     */
    private val viewPagerFragments: ArrayList<BaseDownloadFragment> by lazy {
        val homeFrg = MainFragment.newInstance(MainFragment.MainChildFragType.HOME)
        val welfareFrg = InsideWebFragment.newInstance(
            FragmentSingleConfigBean.Builder()
                .setFragParamsData(UrlBuilder.getFeaturedUrl())
                .build()
        ).apply {
            // This page stays alive off screen because the offscreen limit covers every page, and
            // here its web view is also told not to pause.
            setPauseWebViewEnabled(false)
        }
        val startFrg = MainFragment.newInstance(
            arrayOf(
                MainFragment.MainFragType.HOT_GAME, MainFragment.MainFragType.HOT_APP
            )
        )

        val myAppFrg = MainFragment.newInstance(MainFragment.MainChildFragType.MANAGER)
        arrayListOf(homeFrg, welfareFrg, startFrg, myAppFrg)
    }

    private val linkUrlManager: LinkUrlManager by lazy {
        LinkUrlManager()
    }

    /**
     * Stores the index only after the views are bound, so a save during a partial setup skips the
     * key and restore falls back to the current field value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (::mainViewPager.isInitialized) {
            outState.putInt("key_vp_current_item", currentPageIndex)
        }
        super.onSaveInstanceState(outState)
    }

    override fun init() {
        super.init()
        toolbar = findViewById<Toolbar>(R.id.tool_bar)
        appbarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        mainViewPager = findViewById<CustomViewPager>(R.id.main_view_pager)
        bottomNavigationView = findViewById<AHBottomNavigation>(R.id.bottom_navigation_view)
        hintTv = findViewById<TextView>(R.id.hint_tv)
        searchRoundLayout = findViewById<RoundLinearLayout>(R.id.search_rll)
        searchParentLl = findViewById<LinearLayout>(R.id.search_parent_ll)
    }

    /**
     * Always takes the saved index into currentPageIndex, but applies it to the pager only once
     * init has bound it.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        currentPageIndex =
            savedInstanceState.getInt("key_vp_current_item", currentPageIndex)
        if (!::mainViewPager.isInitialized) return
        mainViewPager.currentItem = currentPageIndex
        IntentUtils.installWithDefaults(hostActivity)
    }

    override val layoutId: Int get() {
        return R.layout.activity_main
    }


    /**
     * Runs after init, since every lateinit view used here is bound there and would throw if read
     * earlier.
     */
    override fun initData() {
        super.initData()
        toolbar.inflateMenu(R.menu.menu_option)
        mSettingMenuItem = toolbar.menu.findItem(R.id.action_setting)
        mSettingMenuItem.icon = IconHelper.createWhiteIcon(activity, GoogleMaterial.Icon.gmd_settings)
        // Returning false leaves the menu item event unconsumed after the settings screen has been
        // launched.
        mSettingMenuItem.setOnMenuItemClickListener {
            ActivityLauncher.openSettings(activity)
            false
        }


        // Paging comes only from the bottom bar: swiping is turned off and page switches jump with
        // no animation.
        mainViewPager.setNoScroll(true)
        mainViewPager.setSmoothScroll(false)
        mainViewPager.adapter =
            StatePagerFragmentAdapter(supportFragmentManager, viewPagerFragments)
        mainViewPager.adapter?.apply {
            // Uses the adapter's page count, four here, as the offscreen limit, so no page
            // fragment is torn down while the user switches tabs.
            mainViewPager.offscreenPageLimit = count
        }
        mainViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the bottom bar, app bar elevation and search bar in step with the page,
            // whether the change came from a tab tap or from code such as a restore or a link.
            override fun onPageSelected(position: Int) {
                currentPageIndex = position
                bottomNavigationView.setCurrentItem(position)
                updateAppBarElevation()
                updateSearchBar()
            }
        })
        // A second listener that gets the same fragment list, so the fragments can be told about
        // page changes.
        mainViewPager.addOnPageChangeListener(FragmentPageChangeListener(viewPagerFragments))
        // The tab items are added in the anonymous list's init block; each item has an active icon
        // and a separate inactive icon, and the tab order must match the fragment order because
        // tab positions are used directly as pager indices.
        bottomNavigationView.addItems(object : ArrayList<AHBottomNavigationItem>() {
            init {
                AHBottomNavigationItem(
                    activity.getString(R.string.home),
                    DrawableTinter.loadVectorDrawable(activity, R.drawable.ic_tab_home_24dp_svg),
                ).apply {
                    setInactiveDrawable(
                        DrawableTinter.loadVectorDrawable(
                            activity,
                            R.drawable.ic_tab_home_un_24dp_svg
                        )
                    )
                    add(this)
                }
                AHBottomNavigationItem(
                    activity.getString(R.string.recommend),
                    DrawableTinter.loadVectorDrawable(activity, R.drawable.ic_tab_start_24dp_svg)
                ).apply {
                    setInactiveDrawable(
                        DrawableTinter.loadVectorDrawable(
                            activity,
                            R.drawable.ic_tab_start_un_24dp_svg
                        )
                    )
                    add(this)
                }
                AHBottomNavigationItem(
                    activity.getString(R.string.ranking),
                    DrawableTinter.loadVectorDrawable(
                        activity,
                        R.drawable.ic_tab_ranking_24dp_svg
                    )
                ).apply {
                    setInactiveDrawable(
                        DrawableTinter.loadVectorDrawable(
                            activity,
                            R.drawable.ic_tab_ranking_un_24dp_svg
                        )
                    )
                    add(this)
                }
                AHBottomNavigationItem(
                    activity.getString(R.string.manager),
                    DrawableTinter.loadVectorDrawable(
                        activity,
                        R.drawable.ic_tab_app_mager_24dp_svg
                    )
                )
                    .apply {
                        setInactiveDrawable(
                            DrawableTinter.loadVectorDrawable(
                                activity,
                                R.drawable.ic_tab_app_mager_un_24dp_svg
                            )
                        )
                        add(this)
                    }
            }
        })
        bottomNavigationView.setBehaviorTranslationEnabled(false)
        bottomNavigationView.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        // Maps the tab position straight to the pager item. Switching to a different tab
        // re-expands a collapsed app bar without animation, while tapping the current tab leaves
        // it as is; returning true accepts the selection.
        bottomNavigationView.setOnTabSelectedListener { position, wasSelected ->
            mainViewPager.currentItem = position
            if (!wasSelected) {
                appbarLayout.setExpanded(true, false)
            }
            true
        }
        hintTv.text = activity.getString(R.string.search)
        searchParentLl.setOnClickListener {
            ActivityLauncher.openSearch(activity)
        }
        // Sets the search bar state for the initial page, because onPageSelected does not fire for
        // the starting page.
        updateSearchBar()
        // Handles the launching intent only now that the pager and adapter exist, so a link can
        // still switch to the manager page.
        handleIntent(intent)

        ClientUpdater.checkUpdate(activity)
    }

    override fun onAfterResume() {
        super.onAfterResume()
        AnalyticsHelper.logScreenView(hostActivity)
    }

    /**
     * Pages 0 to 2 show the search bar. Page 3, the manager, hides it and sets the toolbar title
     * to the app manager string.
     */
    private fun updateSearchBar() {
        if (mainViewPager.currentItem < 3) {
            searchParentLl.visibility = View.VISIBLE
        } else {
            toolbar.setTitle(activity.getString(R.string.app_manager))
            searchParentLl.visibility = View.GONE
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            handleIntent(this)
        }
    }

    override fun onBackPressed() {
        // For example, a first press at 10000 ms stores that time and shows the hint. A press at
        // 11500 ms is within 1500 ms and closes everything, while a press at 12500 ms is 2500 ms
        // later and only restarts the wait.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            ActivityStackManager.getInstance().finishAll()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtils.showToast(activity, R.string.press_again_exit)
        }
    }

    /**
     * LinkUrlManager reads the intent first and sets its flags, which the tab selection below then
     * reads.
     */
    private fun handleIntent(intent: Intent) {
        linkUrlManager.handleIntent(activity, intent)
        selectManagerTabFromLink()
    }

    private fun selectManagerTabFromLink() {
        // Returns early when no view is bound yet, because it drives the pager directly.
        if (!this::mainViewPager.isInitialized) return
        val openedFromDownloadManager = linkUrlManager.openedFromDownloadManager
        if (openedFromDownloadManager || linkUrlManager.openedFromUpdate) {
            var managerFragIndex = -1
            var targetFragment: MainFragment? = null

            // Scans all fragments, so if several matched, the last MANAGER fragment would win;
            // with the current list it is index 3.
            viewPagerFragments.forEachIndexed { index, fragment ->
                if (fragment is MainFragment &&
                    fragment.mainChildFragType == MainFragment.MainChildFragType.MANAGER
                ) {
                    managerFragIndex = index
                    targetFragment = fragment
                }
            }

            mainViewPager?.adapter?.let { adapter ->
                if (managerFragIndex in 0 until adapter.count) {
                    mainViewPager?.setCurrentItem(managerFragIndex)
                    // The download flag is checked first, so when both flags are set only the
                    // download tab is shown.
                    when {
                        linkUrlManager.openedFromDownloadManager -> targetFragment?.showDownloadTab()
                        linkUrlManager.openedFromUpdate -> targetFragment?.showUpdateTab()
                    }
                }
            }
        }
    }

    /**
     * Fragment Web: elevation = 4dp, Other: elevation = 0dp
     */
    private fun updateAppBarElevation() {
        // The index check guards against a pager item beyond the fragment list. A web fragment
        // gets 4 dp converted to pixels, and every other page gets 0.
        val item = mainViewPager.currentItem
        if (item < viewPagerFragments.size) {
            val fragment = viewPagerFragments[item]
            val elevation = if (fragment is InsideWebFragment) {
                DisplayUtils.dipToPx(activity, 4F)
            } else 0

            ViewCompat.setElevation(appbarLayout, elevation.toFloat())
        }
    }

    companion object Launcher {

        /**
         * Builds an explicit intent for this activity from any context.
         */
        fun createIntent(mContext: Context): Intent {
            return Intent(mContext, MainActivity::class.java)
        }

    }
}
