/*
 * Holds search state in the "search_file" store behind a lazily created singleton: a history map
 * keyed by query text, cached hot-keyword and suggestion lists as JSON, and a date, language and
 * API host for each list. Each JSON getter parses on every read and falls back to an empty
 * collection when the value is missing, empty or unreadable. Writers call the matching save method
 * with a full collection, which replaces the stored one.
 */
package com.brilatia.arya.model.prefs

import android.content.Context
import com.synetix.components.appmarket.core.model.SearchHot
import com.synetix.components.appmarket.core.model.SuggestWord
import com.brilatia.arya.app.App
import com.brilatia.arya.model.bean.TimedText
import com.brilatia.arya.utils.json.GsonHelper
import com.google.gson.reflect.TypeToken
import java.util.Date

class SearchPrefs private constructor(context: Context) : BasePrefs(context, "search_file") {

    companion object {
        private var sInstance: SearchPrefs? = null

        /**
         * Creates the instance from App.mContext on first access, checking null again under the
         * class lock.
         */
        val instance: SearchPrefs get() {
            if (sInstance == null) {
                synchronized(SearchPrefs::class.java) {
                    if (sInstance == null) {
                        sInstance = SearchPrefs(App.mContext)
                    }
                }
            }
            return sInstance!!
        }
    }

    private class SearchHistoryTypeToken : TypeToken<HashMap<String, TimedText>>()

    /**
     * Each read returns a freshly parsed copy, so changes to it persist only after
     * saveSearchHistory.
     */
    val searchHistory: HashMap<String, TimedText>
        get() {

            val json = get("key_search_history_json", "")
            if (json.isNotEmpty()) {
                try {
                    val types = SearchHistoryTypeToken().type
                    val searchHistoryMap = GsonHelper.instance.fromJsonType<HashMap<String, TimedText>>(json, types)
                    if (!searchHistoryMap.isNullOrEmpty()) {
                        return searchHistoryMap
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return HashMap()
        }

    /**
     * Because entries are keyed by the text, repeating a query replaces its entry: adding "maps"
     * twice leaves one entry whose TimedText carries the later Date().time in milliseconds. Empty
     * text is ignored.
     */
    fun addSearchHistory(searchText: String) {
        if (searchText.isNotEmpty()) {
            val searchHistoryMap = searchHistory
            searchHistoryMap[searchText] = TimedText(searchText, Date().time)
            saveSearchHistory(searchHistoryMap)
        }
    }

    fun saveSearchHistory(searchHistoryMap: HashMap<String, TimedText>) {
        putString("key_search_history_json", GsonHelper.instance.toJson(searchHistoryMap))
    }

    fun clearSearchHistory() {
        remove("key_search_history_json")
    }

    var keywordsDate: Long
        get() {
        // Reads 0 until a date has been stored.
        return get("key_search_keywords_date", 0L)
    }

        set(keywordsDate) {
        putLong("key_search_keywords_date", keywordsDate)
    }

    var keywordsLanguage: String
        get() {
        return get("key_search_keywords_language", "")
    }

        set(language) {
        // An empty language is dropped and the previous value stays, whereas the suggestion
        // setters below have no such check and store empty strings too.
        if (language.isNotEmpty()) {
            putString("key_search_keywords_language", language)
        }
    }

    var keywordsApiHost: String
        get() {
        return get("key_search_keywords_api_host", "")
    }

        set(apiHost) {
        if (apiHost.isNotEmpty()) {
            putString("key_search_keywords_api_host", apiHost)
        }
    }

    private class KeywordsTypeToken : TypeToken<List<SearchHot>>()

    /**
     * Follows the same parse-or-empty rule as searchHistory, but the fallback is a new ArrayList;
     * a stored "[]" also ends up there.
     */
    val keywords: List<SearchHot> get() {
        val json = get("key_search_keywords_json", "")
        if (json.isNotEmpty()) {
            try {
                val types = KeywordsTypeToken().type
                val keywordList = GsonHelper.instance.fromJsonType<List<SearchHot>>(json, types)
                if (!keywordList.isNullOrEmpty()) {
                    return keywordList
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return ArrayList()
    }

    fun saveKeywords(hotSearchList: List<SearchHot>) {
        putString("key_search_keywords_json", GsonHelper.instance.toJson(hotSearchList))
    }

    private class SuggestionsTypeToken : TypeToken<List<SuggestWord>>()

    /**
     * Reads suggestions the same way as keywords and returns an empty ArrayList when nothing
     * usable is stored.
     */
    val suggestions: List<SuggestWord> get() {
        val json = get("key_search_suggestion_json", "")
        if (json.isNotEmpty()) {
            try {
                val types = SuggestionsTypeToken().type
                val suggestionList = GsonHelper.instance.fromJsonType<List<SuggestWord>>(json, types)
                if (!suggestionList.isNullOrEmpty()) {
                    return suggestionList
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ArrayList()
    }

    fun saveSuggestions(searchSuggestionList: List<SuggestWord>) {
        putString("key_search_suggestion_json", GsonHelper.instance.toJson(searchSuggestionList))
    }

    var suggestionDate: Long
        get() {
        // Reads 0 until suggestionDate has been set.
        return get("key_search_suggestion_data", 0L)
    }

        set(suggestionDate) {
        putLong("key_search_suggestion_data", suggestionDate)
    }

    var suggestionLanguage: String
        get() {
        return get("key_search_suggestion_language", "")
    }

        set(language) {
        // Unlike keywordsLanguage, this setter stores any value, so setting "" overwrites a stored
        // language.
        putString("key_search_suggestion_language", language)
    }

    var suggestionApiHost: String
        get() {
        return get("key_search_suggestion_api_host", "")
    }

        set(apiHost) {
        putString("key_search_suggestion_api_host", apiHost)
    }
}
