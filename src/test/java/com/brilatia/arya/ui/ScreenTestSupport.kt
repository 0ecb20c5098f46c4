/*
 * Holds the helpers shared by the screen tests. Market starts one server per JVM and publishes its
 * URL as a system property. waitFor is the polling loop that every screen wait goes through. The
 * remaining helpers set the network to Wi-Fi, pull an app link out of a server page, list what is
 * visible on screen, and open MainActivity on its Ranking tab.
 */
package com.brilatia.arya.ui

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.fragment.CmsFragment
import com.brilatia.arya.ui.fragment.MainFragment
import com.brilatia.stubs.server.MarketServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/** The stand-in market server of the screens' tests, started once; the app finds it through arya.market.PureApk. */
object Market {
    /**
     * The server is lazy, so it starts on first access and is then shared by every test class in
     * the JVM.
     */
    val server: MarketServer by lazy { MarketServer().start() }

    /** Call from @BeforeClass, before Robolectric creates the App (other tests may have pointed the app elsewhere). */
    fun start() {
        // Reading server here starts it if no earlier class has done so.
        System.setProperty("arya.market.PureApk", server.baseUrl)
    }
}

/** Turns the main looper (its clock included) until [done], while the network and IO threads answer. */
fun waitFor(what: String, done: () -> Boolean) {
    // Allows 30 seconds of wall-clock time in total.
    val deadline = System.currentTimeMillis() + 30_000
    while (!done()) {
        // The deadline is checked only while done() is still false, so a condition that is already
        // met returns at once.
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        // idleFor also moves the paused main looper's clock forward 20 ms, so posts delayed by
        // that much get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The sleep gives the network and IO threads real time between turns.
        Thread.sleep(10)
    }
}

/** Robolectric's default network may look like mobile data: these tests run on Wi-Fi. */
fun useWifi() {
    val app: Application = RuntimeEnvironment.getApplication()
    // The active network is set on the ConnectivityManager's shadow, marked as connected,
    // available and of TYPE_WIFI.
    val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, true))
}

/** The first app link (arya://app-detail?...) of one of the server's web pages, as a tap in it hands it on. */
fun firstAppLink(page: String): String {
    val html = java.net.URL("${Market.server.baseUrl}/pure-api/page/$page").readText()
    // Takes the first href with the arya scheme; if there is none, !! throws. The &amp; entities
    // are turned back into &, because the link is read from an HTML attribute.
    return Regex("href=\"(arya://[^\"]+)\"").find(html)!!.groupValues[1].replace("&amp;", "&")
}

/** The texts shown under [view], in order. */
fun shownTexts(view: View): List<String> = shownViews(view).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

/** The texts of [activity]'s screen. */
fun shownTexts(activity: Activity): List<String> = shownTexts(activity.window.decorView)

/** [view] and the views under it that are shown, in order. */
fun shownViews(view: View): List<View> = if (!view.isShown) emptyList() else
    listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shownViews(g.getChildAt(it)) } } ?: emptyList())

/** A new MainActivity on its Ranking tab, and that tab's first list (hot games) once its view is made. */
fun openRanking(): Pair<MainActivity, CmsFragment> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Selects the page at index 2, which the description above names as the Ranking tab.
    main.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 2
    lateinit var games: CmsFragment
    // Matches only a MainFragment whose userVisibleHint is true, then takes its first CmsFragment
    // child once that child has a view.
    waitFor("the hot games list") {
        main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull { it.userVisibleHint }
            ?.childFragmentManager?.fragments?.filterIsInstance<CmsFragment>()?.firstOrNull()
            ?.takeIf { it.view != null }?.also { games = it } != null
    }
    // games has been set by this point, because waitFor returns only after the predicate assigned
    // it.
    return main to games
}
