/*
 * Opens CommonMultiActivity with a FragmentMultiConfigBean in the key_multi_fragment_param extra,
 * which defines two tabs, each a CmsFragment loading one ranking. It checks each tab's first rows,
 * a tab switch made by clicking the indicator, the empty page shown when the intent has no config,
 * and that pages restored after recreation still load their lists.
 */
package com.brilatia.arya.ui.activity

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.base.fragment.FragmentMultiConfigBean
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.fragment.CmsFragment
import com.brilatia.arya.ui.fragment.adapter.CmsMultiItemAdapter
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType
import com.brilatia.arya.ui.shownTexts
import com.brilatia.arya.ui.shownViews
import com.brilatia.arya.ui.useWifi
import com.brilatia.arya.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonMultiActivityTest {

    companion object {
        /**
         * The server URL has to be set before the App exists.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun page(title: String, type: CmsPageUrlType) = FragmentSingleConfigBean.Builder()
        .setTitle(title).setClazz(CmsFragment::class.java).setCmsPageUrlType(type).build()

    /** The first rows shown by the pager's current page. */
    private fun shownRows(host: CommonMultiActivity): List<String?> {
        var rows: List<String?> = emptyList()
        // The pager and its adapter are looked up on every poll, because the current page changes
        // after a tab click.
        waitFor("the current page's rows") {
            val pager = host.findViewById<ViewPager>(R.id.custom_view_pager)
            // Only a page whose view is shown counts, so the rows of the tab behind it are never
            // read.
            val list = pager.adapter!!.let { it as FragmentPagerAdapter }.getItem(pager.currentItem)
                .view?.takeIf { it.isShown }?.findViewById<RecyclerView>(R.id.cms_recycler_view)
            // Takes the labels of the first two rows; a row without appInfo gives null.
            rows = (list?.adapter as CmsMultiItemAdapter?)?.data?.take(2)?.map { it.appInfo?.label } ?: emptyList()
            // Waits until the current list has at least two rows.
            rows.size == 2
        }
        return rows
    }

    /** Two lists as tabs, Hot apps shown first. */
    private fun rankings() = Robolectric.buildActivity(CommonMultiActivity::class.java, Intent(app, CommonMultiActivity::class.java)
        .putExtra("key_multi_fragment_param", FragmentMultiConfigBean("Rankings", true, false, 1, 1, false, "",
            arrayListOf(page("Hot games", CmsPageUrlType.HotGame), page("Hot apps", CmsPageUrlType.HotApp)), false))).setup()

    /** Two lists as tabs: the current page's rows, a tap on the other tab shows its rows; no config shows the empty page. */
    @Test
    fun tabsShowTheirListsAndNoConfigShowsTheEmptyPage() {
        // The lists load only on Wi-Fi, so it is set before the activity starts.
        useWifi()
        val host = rankings().get()
        assertEquals("Rankings", host.findViewById<Toolbar>(R.id.tool_bar).title)
        assertEquals(listOf("Quick Notes", "Sky Weather"), shownRows(host))

        // The tab is found by walking the indicator's shown views for a clickable one whose texts
        // include Hot games.
        shownViews(host.findViewById(R.id.tab_magic_indicator))
            .first { it.hasOnClickListeners() && shownTexts(it).contains("Hot games") }.performClick()
        // After the click the current page is the games list, with its own first rows.
        assertEquals(listOf("Block Puzzle", "Turbo Racer"), shownRows(host))

        // This intent carries no config at all.
        val empty = Robolectric.buildActivity(CommonMultiActivity::class.java, Intent(app, CommonMultiActivity::class.java)).setup().get()
        // The loading layout shows some text, and the pager stays hidden.
        assertTrue(shownTexts(empty.findViewById<View>(R.id.loading_layout)).isNotEmpty())
        assertTrue(empty.findViewById<View>(R.id.custom_view_pager).visibility != View.VISIBLE)
    }

    /** Recreated (a rotation), the host's restored pages keep their config and show their lists. */
    @Test
    fun recreatedTabsStillLoad() {
        useWifi()
        // Recreated straight away, so the pages come back from saved state before any of them has
        // loaded.
        val host = rankings().recreate().get()
        waitFor("a restored page's rows") {
            // Any restored CmsFragment with rows counts, because which page is current after the
            // restore is not checked.
            host.supportFragmentManager.fragments.filterIsInstance<CmsFragment>().any {
                (it.view?.findViewById<RecyclerView>(R.id.cms_recycler_view)?.adapter as CmsMultiItemAdapter?)?.data?.isNotEmpty() == true
            }
        }
    }
}
