/*
 * Opens CommonSingleActivity with the intents that AppDetailActivity starts. Each row click's
 * started intent is passed to host(), and listed() waits until the host's CmsFragment holds an
 * exact number of rows, so lists longer than one page prove that load-more fetched the rest. A
 * config naming a fragment class that can't be made falls back to DefaultFragment.
 */
package com.brilatia.arya.ui.activity

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brilatia.arya.R
import com.brilatia.arya.ui.Market
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.fragment.CmsFragment
import com.brilatia.arya.ui.fragment.DefaultFragment
import com.brilatia.arya.ui.fragment.adapter.CmsMultiItemAdapter
import com.brilatia.arya.ui.shownTexts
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonSingleActivityTest {

    companion object {
        /**
         * The server URL has to be set before the App exists.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume, so its fragments get attached.
     */
    private fun host(intent: Intent): CommonSingleActivity =
        Robolectric.buildActivity(CommonSingleActivity::class.java, intent).setup().get()

    /** All pages of the list that the host's CmsFragment shows: the load-more footer asks for the next one as it comes into view. */
    private fun listed(host: CommonSingleActivity, count: Int): CmsMultiItemAdapter {
        lateinit var adapter: CmsMultiItemAdapter
        // Waits for an exact count: a partial first page keeps waiting, and a list that grows past
        // the count times out.
        waitFor("$count rows") {
            host.supportFragmentManager.fragments.filterIsInstance<CmsFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.cms_recycler_view)?.adapter
                ?.let { it as CmsMultiItemAdapter }?.takeIf { it.data.size == count }?.also { adapter = it } != null
        }
        return adapter
    }

    /** From an app's detail: its history versions, the developer's and the similar apps, each in the host under its title. */
    @Test
    fun detailRowsOpenTheirListsInTheHost() {
        useWifi()
        val detail = Robolectric.buildActivity(AppDetailActivity::class.java, AppDetailActivity.createIntent(app,
            SimpleAppInfo(packageName = "com.example.notes", versionCode = 3,
                developerName = "Blue Forge Labs", developerId = "dev-blueforge"))).setup().get()
        val rows = detail.findViewById<ViewGroup>(R.id.more_similar_app_ll)
        // The rows are added after their loads finish, and the clicks below need both of them.
        waitFor("the detail's rows") { rows.childCount == 2 }

        detail.findViewById<View>(R.id.history_ll).performClick()
        // The intent the history click started is consumed here and used to build a new host.
        val history = host(shadowOf(detail).nextStartedActivity)
        val versions = listed(history, 2)
        // The history list shows the newest version first.
        assertEquals(listOf("1.2", "1.1"), versions.data.map { it.versionItem?.appVersion?.versionName })

        rows.getChildAt(1).findViewById<View>(R.id.title_ll).performClick()
        val developer = host(shadowOf(detail).nextStartedActivity)
        assertEquals("More from the developer", developer.findViewById<Toolbar>(R.id.tool_bar).title)
        // Three apps, one more than the detail's row showed, so the full list is fetched in pages.
        assertEquals(listOf("Quick Notes", "Sky Weather", "Pocket Chess"), listed(developer, 3).data.map { it.appInfo?.label })

        // Row 0 is the similar apps row.
        rows.getChildAt(0).findViewById<View>(R.id.title_ll).performClick()
        val similar = host(shadowOf(detail).nextStartedActivity)
        assertEquals(listOf("Sky Weather", "File Keeper"), listed(similar, 2).data.map { it.appInfo?.label })
    }

    /** A config whose fragment can't be made shows the DefaultFragment's error page. */
    @Test
    fun unknownFragmentFallsBackToTheDefault() {
        // The class given is SingleConfigFragment itself, so the host cannot make a page from it.
        val config = FragmentSingleConfigBean.Builder().setTitle("Nothing").setClazz(SingleConfigFragment::class.java).build()
        val host = host(CommonSingleActivity.createIntent(app, config))
        // Waits until the DefaultFragment has a view.
        waitFor("the default page") { host.supportFragmentManager.fragments.any { it is DefaultFragment && it.view != null } }
        // The title still comes from the config even though its fragment was replaced.
        assertEquals("Nothing", host.findViewById<Toolbar>(R.id.tool_bar).title)
        val page = host.supportFragmentManager.fragments.first { it is DefaultFragment }.view!!
        // The error page shows at least one text that is not blank.
        assertTrue(shownTexts(page).isNotEmpty())
    }
}
