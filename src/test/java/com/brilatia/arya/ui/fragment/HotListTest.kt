/*
 * Robolectric tests for the ranking tab's hot game list against the market server: paging until a
 * page reports hasNext false, rank numbers, pull to refresh, opening a detail page, and the error
 * page with a retry while the market is down. openRanking returns the main activity and the games
 * fragment, whose list and LoadingLayout are read directly.
 */
package com.brilatia.arya.ui.fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.AppDetailActivity
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.fragment.adapter.CmsMultiItemAdapter
import com.brilatia.arya.ui.openRanking
import com.brilatia.arya.ui.shownViews
import com.brilatia.arya.ui.useWifi
import com.brilatia.arya.ui.waitFor
import ezy.ui.layout.LoadingLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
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
        val (main, games) = openRanking()
        val list = games.view!!.findViewById<RecyclerView>(R.id.cms_recycler_view)
        val adapter = list.adapter as CmsMultiItemAdapter
        // pageSize 2: the footer asks for page 2, whose hasNext is false
        waitFor("the second page") { adapter.data.size == 3 }
        // The rank text is the position plus one, so the third row reads "3".
        waitFor("the third row") { list.findViewHolderForAdapterPosition(2) != null }
        assertEquals("3", list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.sort_tv).text)
        // Scrolling to the last item brings the load-more footer into view; its end view shows
        // that no page is left to load.
        list.scrollToPosition(adapter.itemCount - 1)
        waitFor("the end of the list") {
            list.findViewById<View>(R.id.load_more_load_end_view)?.visibility == View.VISIBLE
        }
        assertEquals(listOf("Block Puzzle", "Turbo Racer", "Pocket Chess"), adapter.data.map { it.appInfo?.label })

        // pull to refresh: page 1 replaces the rows
        val swipe = games.view!!.findViewById<SwipeRefreshLayout>(R.id.color_swipe_refresh_layout)
        // Keeps the old data list; a different object afterwards means the refresh replaced the
        // rows rather than appended to them.
        val rows = adapter.data
        games.onRefresh()
        waitFor("the first page again") { adapter.data !== rows && !swipe.isRefreshing }
        assertEquals(listOf("Block Puzzle", "Turbo Racer"), adapter.data.take(2).map { it.appInfo?.label })
        // After the refresh, page 1's two rows come first, and at most page 2's one row follows.
        assertTrue(adapter.data.size <= 3)

        list.scrollToPosition(0)
        waitFor("the first row") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first row is Block Puzzle, so its detail intent carries com.example.puzzle.
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(AppDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("com.example.puzzle", detail.getParcelableExtra<SimpleAppInfo>("key_app_info_param")!!.packageName)
    }

    /** Ranking tab with the market down: the error page with the app's message for an unknown error; retry, once it is back, shows the list. */
    @Test
    fun failedFirstPageShowsTheErrorAndRetryLoadsIt() {
        useWifi()
        // The server is shared by every test in the class, so the finally block clears marketDown
        // even when an assertion fails.
        Market.server.marketDown = true
        try {
            val (main, games) = openRanking()
            val loading = games.view!!.findViewById<LoadingLayout>(R.id.loading_layout)
            // A Button among the shown views marks the error page, which must also show the app's
            // normal_error_info text.
            waitFor("the error page") { shownViews(loading).any { it is Button } }
            assertTrue(shownViews(loading).any { it is TextView && it.text == main.getString(R.string.normal_error_info) })
            // The market comes back before the retry, so the retry loads page 1 and Block Puzzle
            // leads the list.
            Market.server.marketDown = false
            shownViews(loading).first { it is Button }.performClick()
            val adapter = games.view!!.findViewById<RecyclerView>(R.id.cms_recycler_view).adapter as CmsMultiItemAdapter
            waitFor("the first page") { adapter.data.isNotEmpty() }
            assertEquals("Block Puzzle", adapter.data.first().appInfo?.label)
        } finally {
            Market.server.marketDown = false
        }
    }
}
