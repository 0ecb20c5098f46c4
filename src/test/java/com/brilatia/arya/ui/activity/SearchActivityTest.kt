/*
 * Robolectric tests for the search screen against the market server: hot keywords on open, queries
 * from the keyboard, typed suggestions, hot-word taps, and the search history with its clear
 * button. open() builds the activity and waits for the first load, results() waits for the newest
 * result fragment to fill, and tags() reads the labels of a TagFlowLayout. The helpers go through
 * the views, so each check sees what the screen shows.
 */
package com.brilatia.arya.ui.activity

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.adapter.SearchAutoCompleteAdapter
import com.brilatia.arya.ui.fragment.CmsFragment
import com.brilatia.arya.ui.fragment.adapter.CmsMultiItemAdapter
import com.brilatia.arya.ui.useWifi
import com.brilatia.arya.ui.waitFor
import com.brilatia.arya.ui.widget.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * useWifi runs before the activity is built, and the method returns only once the hot keywords
     * section is visible, so every test starts from a loaded screen.
     */
    private fun open(): SearchActivity {
        useWifi()
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        waitFor("the hot keywords") { search.findViewById<View>(R.id.hot_search_ll).visibility == View.VISIBLE }
        return search
    }

    /**
     * Takes the last CmsFragment in the fragment manager's list and waits until its adapter has
     * rows; it returns each row's label, or null for a row without appInfo.
     */
    private fun results(search: SearchActivity): List<String?> {
        lateinit var adapter: CmsMultiItemAdapter
        waitFor("the results") {
            search.supportFragmentManager.fragments.filterIsInstance<CmsFragment>().lastOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.cms_recycler_view)?.adapter
                ?.let { it as CmsMultiItemAdapter }?.takeIf { it.data.isNotEmpty() }?.also { adapter = it } != null
        }
        return adapter.data.map { it.appInfo?.label }
    }

    /**
     * Each tag child holds a container whose first child holds the TextView, three levels deep; a
     * different tag layout breaks these casts with a ClassCastException.
     */
    private fun tags(search: SearchActivity, id: Int): List<String> {
        val tags = search.findViewById<TagFlowLayout<*>>(id)
        return (0 until tags.childCount).map { ((tags.getChildAt(it) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as TextView }
            .map { it.text.toString() }
    }

    /** Hot keywords on open; a query from the keyboard shows that keyword's apps and goes into the history; an empty query does nothing. */
    @Test
    fun keyboardQueryShowsTheKeywordsApps() {
        val search = open()
        assertEquals(listOf("puzzle", "notes", "weather"), tags(search, R.id.hot_search_tfl))
        val searchEt = search.findViewById<EditText>(R.id.search_et)

        // An IME search with an empty field must leave the result frame hidden.
        searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(View.GONE, search.findViewById<View>(R.id.search_result_fl).visibility)

        searchEt.setText("weather")
        searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("Sky Weather"), results(search))
        // The history updates after the results, so the test waits for "weather" to appear rather
        // than asserting at once.
        waitFor("the history") { tags(search, R.id.history_search_tfl).contains("weather") }
    }

    /** Suggestions while typing (after the pause); a suggestion, a hot word and a history entry each run their query; clearing the history hides it. */
    @Test
    fun suggestionHotWordAndHistoryRunTheirQueries() {
        val search = open()
        val searchEt = search.findViewById<EditText>(R.id.search_et)
        val suggestions = search.findViewById<RecyclerView>(R.id.auto_complete_rv)

        // Suggestions appear only after a typing pause, so the test waits until the list is
        // visible and has children.
        searchEt.setText("bl")
        waitFor("the suggestions") { suggestions.visibility == View.VISIBLE && suggestions.childCount > 0 }
        assertEquals(listOf("Block Puzzle"), (suggestions.adapter as SearchAutoCompleteAdapter).data.map { it?.originalText })
        suggestions.getChildAt(0).performClick()
        assertEquals(listOf("Block Puzzle"), results(search))

        (search.findViewById<TagFlowLayout<*>>(R.id.hot_search_tfl).getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        assertEquals(listOf("Quick Notes"), results(search))

        val history = search.findViewById<TagFlowLayout<*>>(R.id.history_search_tfl)
        // Tag children and tags() share the same order, so the index of "Block Puzzle" in the
        // texts picks its view.
        waitFor("both queries in the history") { tags(search, R.id.history_search_tfl).containsAll(listOf("Block Puzzle", "notes")) }
        (history.getChildAt(tags(search, R.id.history_search_tfl).indexOf("Block Puzzle")) as ViewGroup).getChildAt(0).performClick()
        assertEquals(listOf("Block Puzzle"), results(search))

        // Clearing the history must hide the whole history section and leave no tags.
        search.findViewById<View>(R.id.clear_history_iv).performClick()
        waitFor("the history to go") { search.findViewById<View>(R.id.history_search_ll).visibility == View.GONE }
        assertTrue(tags(search, R.id.history_search_tfl).isEmpty())
    }
}
