package com.brilatia.arya.ui

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brilatia.stubs.server.MarketServer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/** The stand-in market server of the screens' tests, started once; the app finds it through arya.market.PureApk. */
object Market {
    val server: MarketServer by lazy { MarketServer().start() }

    /** Call from @BeforeClass, before Robolectric creates the App (other tests may have pointed the app elsewhere). */
    fun start() {
        System.setProperty("arya.market.PureApk", server.baseUrl)
    }
}

/** Turns the main looper (its clock included) until [done], while the network and IO threads answer. */
fun waitFor(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!done()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** Robolectric's default network may look like mobile data: these tests run on Wi-Fi. */
fun useWifi() {
    val app: Application = RuntimeEnvironment.getApplication()
    val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, true))
}

/** The first app link (arya://app-detail?...) of one of the server's web pages, as a tap in it hands it on. */
fun firstAppLink(page: String): String {
    val html = java.net.URL("${Market.server.baseUrl}/pure-api/page/$page").readText()
    return Regex("href=\"(arya://[^\"]+)\"").find(html)!!.groupValues[1].replace("&amp;", "&")
}

/** The texts shown under [view]. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
