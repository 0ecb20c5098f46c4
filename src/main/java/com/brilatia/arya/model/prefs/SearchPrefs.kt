package com.brilatia.arya.model.prefs

import android.content.Context
import com.synetix.components.appmarket.core.model.SearchHot
import com.synetix.components.appmarket.core.model.SuggestWord
import com.brilatia.arya.app.App
import com.brilatia.arya.model.bean.TimedText
import com.brilatia.arya.utils.json.GsonHelper
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Lazily created singleton backed by the "search_file" preferences, built from the application
 * context.
 */
class SearchPrefs private constructor(context: Context) : BasePrefs(context, "search_file") {

    companion object {
        private var instance: SearchPrefs? = null

        fun getInstance(): SearchPrefs {
            if (instance == null) {
                synchronized(SearchPrefs::class.java) {
                    if (instance == null) {
                        instance = SearchPrefs(App.getContext())
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Subclassing TypeToken keeps the full generic type at runtime, so Gson builds a
     * HashMap<String, TimedText>.
     */
    private class SearchHistoryTypeToken : TypeToken<HashMap<String, TimedText>>()

    /**
     * Every read parses the stored JSON again and returns a new map, so changes to it persist only
     * through saveSearchHistory.
     */
    val searchHistory: HashMap<String, TimedText>
        get() {

            val json = get("key_search_history_json", "")
            if (json.isNotEmpty()) {
                try {
                    val types = SearchHistoryTypeToken().type
                    val searchHistoryMap = GsonHelper.instance.fromJsonType<HashMap<String, TimedText>>(json, types)
                    // A null or empty result falls through to a new empty map, so callers always
                    // get a non-null mutable map.
                    if (!searchHistoryMap.isNullOrEmpty()) {
                        return searchHistoryMap
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return HashMap()
        }

    fun addSearchHistory(searchText: String) {
        if (searchText.isNotEmpty()) {
            val searchHistoryMap = searchHistory
            // Keyed by the text itself, so searching "maps" twice leaves one entry carrying the
            // later timestamp.
            searchHistoryMap[searchText] = TimedText(searchText, Date().time)
            saveSearchHistory(searchHistoryMap)
        }
    }

    fun saveSearchHistory(searchHistoryMap: HashMap<String, TimedText>) {
        putString2("key_search_history_json", GsonHelper.instance.toJson(searchHistoryMap))
    }

    fun clearSearchHistory() {
        remove("key_search_history_json")
    }

    /**
     * Returns 0 when no date has been stored.
     */
    fun getKeywordsDate(): Long {
        return get("key_search_keywords_date", 0L)
    }

    fun setKeywordsDate(keywordsDate: Long) {
        putLong2("key_search_keywords_date", keywordsDate)
    }

    fun getKeywordsLanguage(): String {
        return get("key_search_keywords_language", "")
    }

    /**
     * An empty language is ignored and the previous value stays; setSuggestionLanguage stores
     * empty values as given.
     */
    fun setKeywordsLanguage(language: String) {
        if (language.isNotEmpty()) {
            putString2("key_search_keywords_language", language)
        }
    }

    fun getKeywordsApiHost(): String {
        return get("key_search_keywords_api_host", "")
    }

    fun setKeywordsApiHost(apiHost: String) {
        if (apiHost.isNotEmpty()) {
            putString2("key_search_keywords_api_host", apiHost)
        }
    }

    private class KeywordsTypeToken : TypeToken<List<SearchHot>>()

    fun getKeywords(): List<SearchHot> {
        val json = get("key_search_keywords_json", "")
        if (json.isNotEmpty()) {
            try {
                val types = KeywordsTypeToken().type
                val keywordList = GsonHelper.instance.fromJsonType<List<SearchHot>>(json, types)
                // Null or empty parse results are returned as a new empty ArrayList.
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
        putString2("key_search_keywords_json", GsonHelper.instance.toJson(hotSearchList))
    }

    private class SuggestionsTypeToken : TypeToken<List<SuggestWord>>()

    fun getSuggestions(): List<SuggestWord> {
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
        putString2("key_search_suggestion_json", GsonHelper.instance.toJson(searchSuggestionList))
    }

    fun getSuggestionDate(): Long {
        // Values are read and written under this exact key, so renaming it stops reading the
        // stored date.
        return get("key_search_suggestion_data", 0L)
    }

    fun setSuggestionDate(suggestionDate: Long) {
        putLong2("key_search_suggestion_data", suggestionDate)
    }

    fun getSuggestionLanguage(): String {
        return get("key_search_suggestion_language", "")
    }

    fun setSuggestionLanguage(language: String) {
        putString2("key_search_suggestion_language", language)
    }

    fun getSuggestionApiHost(): String {
        return get("key_search_suggestion_api_host", "")
    }

    fun setSuggestionApiHost(apiHost: String) {
        putString2("key_search_suggestion_api_host", apiHost)
    }
}
