package com.brilatia.arya.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.AppDetailActivity
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.fragment.adapter.CmsMultiItemAdapter
import com.brilatia.arya.ui.useWifi
import com.brilatia.arya.ui.waitFor
import ezy.ui.layout.LoadingLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HotListTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /** Ranking tab: hot games page by page until hasNext is false, ranked in order; pull to refresh starts again; a tap opens the game's detail. */
    @Test
    fun hotGamesLoadPageByPageAndOpenDetail() {
        useWifi()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 2
        lateinit var list: RecyclerView
        lateinit var games: CmsFragment
        waitFor("the hot games list") {
            val ranking = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>()
                .firstOrNull { it.userVisibleHint }
            ranking?.childFragmentManager?.fragments?.filterIsInstance<CmsFragment>()?.firstOrNull()?.also { games = it }
                ?.view?.findViewById<RecyclerView>(R.id.cms_recycler_view)?.also { list = it } != null
        }
        val adapter = list.adapter as CmsMultiItemAdapter
        // pageSize 2: the footer asks for page 2, whose hasNext is false
        waitFor("the second page") { adapter.data.size == 3 }
        waitFor("the third row") { list.findViewHolderForAdapterPosition(2) != null }
        assertEquals("3", list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.sort_tv).text)
        list.scrollToPosition(adapter.itemCount - 1)
        waitFor("the end of the list") {
            list.findViewById<View>(R.id.load_more_load_end_view)?.visibility == View.VISIBLE
        }
        assertEquals(listOf("Block Puzzle", "Turbo Racer", "Pocket Chess"), adapter.data.map { it.appInfo?.label })

        // pull to refresh: page 1 replaces the rows
        val swipe = games.view!!.findViewById<SwipeRefreshLayout>(R.id.color_swipe_refresh_layout)
        val rows = adapter.data
        games.onRefresh()
        waitFor("the first page again") { adapter.data !== rows && !swipe.isRefreshing }
        assertEquals(listOf("Block Puzzle", "Turbo Racer"), adapter.data.take(2).map { it.appInfo?.label })
        assertTrue(adapter.data.size <= 3)

        list.scrollToPosition(0)
        waitFor("the first row") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(AppDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("com.example.puzzle", detail.getParcelableExtra<SimpleAppInfo>("key_app_info_param")!!.packageName)
    }

    /** Ranking tab with the market down: the error page with the app's message for an unknown error; retry, once it is back, shows the list. */
    @Test
    fun failedFirstPageShowsTheErrorAndRetryLoadsIt() {
        useWifi()
        Market.server.marketDown = true
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 2
            lateinit var games: CmsFragment
            waitFor("the hot games list") {
                main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull { it.userVisibleHint }
                    ?.childFragmentManager?.fragments?.filterIsInstance<CmsFragment>()?.firstOrNull()
                    ?.takeIf { it.view != null }?.also { games = it } != null
            }
            val loading = games.view!!.findViewById<LoadingLayout>(R.id.loading_layout)
            fun shown(v: View): List<View> = if (!v.isShown) emptyList() else
                listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())
            waitFor("the error page") { shown(loading).any { it is Button } }
            assertTrue(shown(loading).any { it is TextView && it.text == main.getString(R.string.normal_error_info) })
            Market.server.marketDown = false
            shown(loading).first { it is Button }.performClick()
            val adapter = games.view!!.findViewById<RecyclerView>(R.id.cms_recycler_view).adapter as CmsMultiItemAdapter
            waitFor("the first page") { adapter.data.isNotEmpty() }
            assertEquals("Block Puzzle", adapter.data.first().appInfo?.label)
        } finally {
            Market.server.marketDown = false
        }
    }
}
