/*
 * Exercises the UpdatePrefs and SearchPrefs singletons against Robolectric's SharedPreferences.
 * FreshProcessPlugin nulls their instance fields before each test's App, so every test starts with
 * new instances and an empty state.
 */
package com.brilatia.arya.model.prefs

import android.app.Application
import android.content.Context
import com.brilatia.arya.model.bean.IgnoredVersion
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
    }

    @Test
    fun ignoredVersionsAreStoredByVersionIdInTheUpdateFile() {
        val prefs = UpdatePrefs.instance
        prefs.addIgnoredApp(IgnoredVersion("com.example.a", "v1", 3, 100))
        prefs.addIgnoredApp(IgnoredVersion("com.example.b", "v2", 7, 200))
        // An equal, newly built IgnoredVersion is enough to remove the entry, which leaves only
        // the second app.
        prefs.removeIgnoredApp(IgnoredVersion("com.example.a", "v1", 3, 100))
        prefs.lastUpdateTime = 1234L

        // The map is keyed by the second constructor argument, so the one remaining entry is found
        // under v2.
        val ignored = prefs.ignoredAppsMap
        assertEquals(setOf("v2"), ignored.keys)
        assertEquals("com.example.b", ignored["v2"]!!.packName)
        assertEquals(7L, ignored["v2"]!!.versionCode)
        // Reads the raw preferences file so the timestamp is checked as stored under this file and
        // key, not only as held in memory. The default of 0 makes a missing key fail.
        val file = context.getSharedPreferences("lite_preferences_update_apps_file", Context.MODE_PRIVATE)
        assertEquals(1234L, file.getLong("key_last_update_time", 0))
    }

    @Test
    fun searchHistoryKeepsOneEntryPerTextAndSuggestionStampsRoundTrip() {
        val prefs = SearchPrefs.instance
        prefs.addSearchHistory("maps")
        prefs.addSearchHistory("mail")
        // A repeated text adds no second entry, so two distinct searches leave exactly two keys.
        prefs.addSearchHistory("maps")
        prefs.suggestionDate = 42L
        prefs.keywordsLanguage = "en"
        prefs.keywordsLanguage = ""

        assertEquals(setOf("maps", "mail"), prefs.searchHistory.keys)
        assertEquals(42L, prefs.suggestionDate)
        assertEquals("en", prefs.keywordsLanguage)
    }
}
