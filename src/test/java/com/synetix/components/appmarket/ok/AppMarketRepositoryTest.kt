/*
 * Exercises AppMarketRepository's suspend calls against a local MarketServer that is started
 * before each test and closed after it, covering paging, search, details, updates and the mapping
 * of failures to the app's exception types. Every test sets up AppMarketClient with ApiParameters
 * pointing at that server, and initClient can run again in the middle of a test to change the base
 * URL, the challenge URL or the anti-spider switch. Calls run on Dispatchers.IO through call,
 * which keeps idling the main looper so work the client posts there can finish, and any failure is
 * rethrown on the test thread for assertFails to check by type.
 */
package com.synetix.components.appmarket.ok

import android.app.Application
import android.content.Context
import android.os.Looper
import com.brilatia.stubs.server.MarketServer
import com.synetix.components.appmarket.core.misc.InstalledPackage
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.ok.api.ApiParameters
import com.synetix.components.appmarket.ok.api.HeadParams
import com.synetix.components.appmarket.ok.error.ApiResultException
import com.synetix.components.appmarket.ok.error.NetworkException
import com.synetix.components.appmarket.ok.error.UnknownException
import com.synetix.components.appmarket.ok.error.WebTokenException
import com.synetix.components.appmarket.spider.AntiSpiderTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppMarketRepositoryTest {

    private lateinit var server: MarketServer
    /**
     * A getter, so each use reads the application Robolectric created for the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** As AppMarketInitializer sets the client up, against the stand-in server. */
    private fun initClient(baseUrl: String = server.baseUrl, antiSpiderUrl: String = "${server.baseUrl}/pure-api/cf-challenge",
                           antiSpider: Boolean = false) {
        // The anti-spider handler is always supplied, but the challenge is only turned on when
        // antiSpider is true, which is off by default.
        val params = ApiParameters.Builder(baseUrl, antiSpiderUrl)
            .headParams(HeadParams("ExampleMarket", "com.brilatia.arya", 6, "", "en"))
            .antiSpiderHandler(AntiSpiderTask())
            .antiSpiderEnabled(antiSpider)
            .build()
        // Called again, this replaces the client the earlier call set up.
        AppMarketClient.init(context, params, null)
    }

    @Before
    fun setUp() {
        server = MarketServer().start()
        initClient()
    }

    @After
    fun tearDown() = server.close()

    /** Runs a repository call off the main thread, as the app does, while the main looper turns. */
    private fun <T> call(block: suspend () -> T): T {
        // runCatching keeps a failure inside the Result, so the async job completes normally and
        // the exception can be rethrown on the test thread.
        val result = CoroutineScope(Dispatchers.IO).async { runCatching { block() } }
        val deadline = System.currentTimeMillis() + 20_000
        // Polls every 5 ms for up to 20 seconds, idling the main looper so callbacks the client
        // posts there can run.
        while (!result.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("no answer in time", result.isCompleted)
        // The job has already completed, so runBlocking returns at once; getOrThrow rethrows the
        // captured failure.
        return runBlocking { result.await() }.getOrThrow()
    }

    /**
     * Inline with a reified type so that "e is E" can be checked at run time; the block is
     * noinline because it is handed on to call.
     */
    private inline fun <reified E : Exception> assertFails(noinline block: suspend () -> Any?) {
        try {
            call(block)
            // fail throws an AssertionError, which is not an Exception, so the catch below does
            // not swallow it.
            fail("expected ${E::class.simpleName}")
        } catch (e: Exception) {
            assertTrue("got $e", e is E)
        }
    }

    /**
     * Finds "Quick Notes" on the first hot-apps page and returns its digest, the key the detail
     * and version calls need.
     */
    private fun notesDigest(): AppDigest =
        call { AppMarketRepository.getHotAppsAsync(context, 1) }.data!!.first { it.label == "Quick Notes" }.appDigest!!

    @Test
    fun hotAppsAndGamesArePaged() {
        val first = call { AppMarketRepository.getHotAppsAsync(context, 1) }
        val second = call { AppMarketRepository.getHotAppsAsync(context, 2) }
        // Page 1 holds two apps and reports a next page; page 2 holds one and reports none.
        assertEquals(listOf("Quick Notes", "Sky Weather"), first.data!!.map { it.label })
        assertTrue(first.hasNext)
        assertEquals(listOf("File Keeper"), second.data!!.map { it.label })
        assertFalse(second.hasNext)
        val games = call { AppMarketRepository.getHotGamesAsync(context, 1) }
        assertEquals(listOf("Block Puzzle", "Turbo Racer"), games.data!!.map { it.label })
    }

    @Test
    fun similarApps() {
        val page = call { AppMarketRepository.getSimilarAppsAsync(context, "com.example.notes", 1) }
        assertEquals(listOf("Sky Weather", "File Keeper"), page.data!!.map { it.label })
    }

    @Test
    fun developerApps() {
        val page = call { AppMarketRepository.getDeveloperAppsAsync(context, "Green Pixel Games", "dev-greenpixel", 2) }
        assertEquals(listOf("Turbo Racer"), page.data!!.map { it.label })
        assertEquals("Green Pixel Games", page.data[0].developer!!.name)
    }

    @Test
    fun appDetailOfAListedApp() {
        val digest = notesDigest()
        val detail = call { AppMarketRepository.getAppDetailAsync(context, digest) }
        assertEquals("Quick Notes", detail.appName)
        assertEquals("1.2", detail.versionName)
        assertEquals(2, detail.screenshotList!!.size)
        assertTrue(detail.apkAsset!!.torrentUrl!!.startsWith(server.baseUrl))
        assertTrue(detail.existHistoryApp)
    }

    @Test
    fun versionHistory() {
        val digest = notesDigest()
        val page = call { AppMarketRepository.getAppVersionsAsync(context, digest, 1) }
        // Versions arrive newest first: 3, then 2.
        assertEquals(listOf(3L, 2L), page.data!!.map { it.appDigest!!.versionCode })
        assertTrue(page.data.all { it.isOfficial })
    }

    @Test
    fun updatesForInstalledPackages() {
        val installed = listOf(
            InstalledPackage("com.example.notes", 2, false, null),
            InstalledPackage("com.example.weather", 5, false, listOf("sig")),
            InstalledPackage("com.example.unlisted", 1, true, null),
        )
        val page = call { AppMarketRepository.updateAppsAsync(context, installed, 1) }
        // Only the notes app, installed at 2, gets an entry, and it offers version 3; the weather
        // app and the unlisted package yield none.
        assertEquals(listOf("com.example.notes" to 3L), page.data!!.map { it.appDigest!!.packageName to it.appDigest.versionCode })
    }

    @Test
    fun search() {
        assertEquals(listOf("Turbo Racer"), call { AppMarketRepository.searchAppsAsync(context, "racer", 1) }.data!!.map { it.label })
        assertTrue(call { AppMarketRepository.searchAppsAsync(context, "nothing", 1) }.data!!.isEmpty())
    }

    @Test
    fun hotKeywords() {
        val keywords = call { AppMarketRepository.getSearchKeywordsAsync(context) }
        assertEquals(listOf("puzzle", "notes", "weather"), keywords.map { it.keywords })
    }

    @Test
    fun suggestionsAndPrefetch() {
        assertEquals(listOf("Sky Weather"), call { AppMarketRepository.getSearchSuggestionAsync(context, "sky") }.map { it.text })
        assertEquals(6, call { AppMarketRepository.getSearchSuggestionPrefetchAsync(context) }.size)
    }

    @Test
    fun requestUpdate() {
        assertEquals("ok", call { AppMarketRepository.getRequestUpdateAsync(context, "com.example.files") })
    }

    @Test
    fun antiSpiderChallengeSavesCookiesAndRetries() {
        // With the challenge on, the first request is expected to pass the challenge and still
        // return the first page of two apps.
        initClient(antiSpider = true)
        assertEquals(2, call { AppMarketRepository.getHotAppsAsync(context, 1) }.data!!.size)
        // A new client (as after a restart) finds the cookie in its jar.
        initClient()
        // HttpUrl.parse returns null for a malformed URL; the server's base URL is expected to
        // parse.
        val cookies = AppMarketClient.instance.cookieJar!!.loadForRequest(HttpUrl.parse(server.baseUrl)!!)
        assertTrue(cookies.any { it.name() == MarketServer.CLEARANCE_COOKIE })
    }

    @Test
    fun errorsComeBackAsTheAppsExceptions() {
        // Version 99 of the notes app is unknown to the server, which answers with an API error
        // body.
        val unknown = AppDigest("com.example.notes-99", "com.example.notes", 99, "")
        assertFails<ApiResultException> { AppMarketRepository.getAppDetailAsync(context, unknown) }
        // A failed challenge: the page sets no cookie.
        initClient(antiSpiderUrl = "${server.baseUrl}/pure-api/page/none", antiSpider = true)
        assertFails<WebTokenException> { AppMarketRepository.getSearchKeywordsAsync(context) }
        // A non-2xx answer without an API error body.
        initClient(baseUrl = "${server.baseUrl}/missing/")
        assertFails<UnknownException> { AppMarketRepository.getSearchKeywordsAsync(context) }
        // With the server closed the connection itself fails.
        server.close()
        assertFails<NetworkException> { AppMarketRepository.getSearchKeywordsAsync(context) }
    }
}
