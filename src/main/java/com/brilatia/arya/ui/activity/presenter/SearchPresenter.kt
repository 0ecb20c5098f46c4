/*
 * Backs the search screen: it reads hot keywords, search history and suggestions, and refreshes
 * them through AppMarketRepository when the cached copies in SearchPrefs are out of date. Each
 * public method returns at once when no view is attached, and otherwise launches on
 * presenterScope. Preference and network work is moved to Dispatchers.IO, and results return to
 * the view afterwards. Hot keywords and suggestions are cached with their timestamp, language tag
 * and app key, and the two refresh checks compare against these.
 */
package com.brilatia.arya.ui.activity.presenter

import android.content.Context
import androidx.core.content.ContextCompat
import com.synetix.components.appmarket.core.model.SearchHot
import com.synetix.components.appmarket.ok.AppMarketRepository
import com.brilatia.arya.R
import com.brilatia.arya.model.bean.TimedText
import com.brilatia.arya.model.prefs.SearchPrefs
import com.brilatia.arya.ui.activity.bean.SearchSuggestionMulti
import com.brilatia.arya.ui.activity.contract.SearchContract
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.misc.api.AppMarketInitializer
import com.brilatia.arya.utils.locale.LocaleManager
import com.brilatia.arya.utils.text.HtmlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One hour in milliseconds, the maximum age of cached hot keywords.
 */
private const val HOUR_MS = 3600000L
/**
 * One day in milliseconds, the maximum age of cached suggestions.
 */
private const val DAY_MS = 86400000L

class SearchPresenter : BasePresenter<SearchContract.SearchView>() {

  /**
   * Loads hot keywords and history in parallel. A hot-keyword failure is stored in error, and the
   * view then gets showSearchError even though history loaded. A history failure quietly becomes
   * an empty list.
   */
  fun refreshSearchData(context: Context) {
    if (view == null) return
    presenterScope.launch {
      val hots = mutableListOf<SearchHot>()
      val histories = mutableListOf<TimedText>()
      var error: Exception? = null
      // Set inside the IO task and read in finally, so cache metadata is written only when the
      // network was used.
      var willRequestHotSearches = false

      try {
        view?.showSearchLoading()

        val hotJob = async(Dispatchers.IO) {
          try {
            if (isHotRefreshDue()) {
              willRequestHotSearches = true
              AppMarketRepository.getSearchKeywordsAsync(context)
            } else {
              SearchPrefs.instance.keywords
            }
          } catch (e: Exception) {
            error = e
            mutableListOf<SearchHot>()
          }
        }
        val historyJob = async(Dispatchers.IO) {
          try {
            getSearchHistory()
          } catch (e: Exception) {
            mutableListOf<TimedText>()
          }
        }

        hots.addAll(hotJob.await())
        histories.addAll(historyJob.await())
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        // When the fetch threw, hots is empty and is still saved with a fresh timestamp; the
        // keywords.isEmpty() check keeps isHotRefreshDue true on the next call.
        if (willRequestHotSearches) {
          withContext(Dispatchers.IO) {
            SearchPrefs.instance.keywordsDate = System.currentTimeMillis()
            SearchPrefs.instance.saveKeywords(hots)
            SearchPrefs.instance.keywordsLanguage = LocaleManager.getAppLanguageTag()
            SearchPrefs.instance.keywordsApiHost = AppMarketInitializer.appKey
          }
        }

        (if (error != null) view?.showSearchError(error!!) else view?.showResult(hots, histories))
      }
    }
  }

  /**
   * Prefetches search suggestions into SearchPrefs without touching the view; errors are only
   * printed.
   */
  fun fetchHotKeywords(context: Context) {
    if (view == null) return
    presenterScope.launch {
      try {
        withContext(Dispatchers.IO) {
          // A fresh cache (under a day old, same language and app key, not empty) skips the
          // network call entirely.
          if (!isRecommendRefreshDue()) return@withContext
          val suggestions = AppMarketRepository.getSearchSuggestionPrefetchAsync(context)
          SearchPrefs.instance.saveSuggestions(suggestions)
          SearchPrefs.instance.suggestionDate = System.currentTimeMillis()
          SearchPrefs.instance.suggestionLanguage = LocaleManager.getAppLanguageTag()
          SearchPrefs.instance.suggestionApiHost = AppMarketInitializer.appKey
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * Empty text is ignored; the history write runs without switching to Dispatchers.IO.
   */
  fun saveSearchKeyword(context: Context, searchText: String) {
    if (view == null) return
    presenterScope.launch {
      if (searchText.isNotEmpty()) SearchPrefs.instance.addSearchHistory(searchText)
    }
  }

  /**
   * hideSearchLoading is called only after the clear on Dispatchers.IO has finished.
   */
  fun clearSearchHistory(context: Context) {
    if (view == null) return
    presenterScope.launch {
      withContext(Dispatchers.IO) {
        SearchPrefs.instance.clearSearchHistory()
      }
      view?.hideSearchLoading()
    }
  }

  /**
   * Passes history to the view newest first, as getSearchHistory orders it.
   */
  fun loadSearchHistory(context: Context) {
    if (view == null) return
    presenterScope.launch {
      try {
        (withContext(Dispatchers.IO) { getSearchHistory() }).run {
          view?.showHistory(this)
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * Builds suggestions in three passes and calls showSuggestions after each one with the same
   * growing list: up to two matching history entries (flagged true), then cached suggestions, then
   * network suggestions.
   */
  fun searchKeyword(context: Context, searchText: String) {
    if (view == null || searchText.isEmpty()) return
    presenterScope.launch {
      try {
        view?.showKeyword(searchText)
        // Color applied to the typed prefix in every suggestion.
        val keyColor = ContextCompat.getColor(context, R.color.material_grey_500)
        val suggestions = mutableListOf<SearchSuggestionMulti>()
        withContext(Dispatchers.IO) {
          // Matching ignores case, so typing "ma" matches history "Maps"; take(2) keeps only the
          // two newest matches.
          val filteredHistory = getSearchHistory()
            .filter { it.text.lowercase().startsWith(searchText, true) }
            .take(2)
          filteredHistory.forEach {
            suggestions.add(
              SearchSuggestionMulti(true, highlightPrefix(keyColor, it.text, searchText), it.text)
            )
          }
        }
        view?.showSuggestions(searchText, suggestions)

        withContext(Dispatchers.IO) {
          val filteredRecommended = SearchPrefs.instance.suggestions
            .filter { it.text.orEmpty().lowercase().startsWith(searchText, true) }
          filteredRecommended.forEach { recommended ->
            val existingItem = suggestions.filter {
              it.originalText.lowercase().equals(recommended.text, true)
            }
            if (existingItem.isEmpty()) {
              suggestions.add(
                SearchSuggestionMulti(
                  false,
                  highlightPrefix(keyColor, recommended.text.orEmpty(), searchText),
                  recommended.text.orEmpty()
                )
              )
            }
          }
        }
        view?.showSuggestions(searchText, suggestions)

        withContext(Dispatchers.IO) {
          // A network failure is caught here, so the history and cached suggestions still reach
          // the final showSuggestions.
          try {
            val filteredSuggestion =
              AppMarketRepository.getSearchSuggestionAsync(context, searchText)
                .filter { it.text.orEmpty().lowercase().startsWith(searchText, true) }
            filteredSuggestion.forEach { suggestion ->
              val existingItem = suggestions.filter {
                it.originalText.lowercase().equals(suggestion.text, true)
              }
              if (existingItem.isEmpty()) {
                suggestions.add(
                  SearchSuggestionMulti(
                    false,
                    highlightPrefix(keyColor, suggestion.text.orEmpty(), searchText),
                    suggestion.text.orEmpty()
                  )
                )
              }
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
        view?.showSuggestions(searchText, suggestions)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * Returns history entries sorted by time, newest first, as a fresh mutable list.
   */
  private fun getSearchHistory() = SearchPrefs.instance.searchHistory.values
    .sortedByDescending { it.time }
    .toMutableList()

  // Cached hot keywords are stale when language or app key changed, they are older than an hour, or none are stored.
  private fun isHotRefreshDue() = LocaleManager.getAppLanguageTag() != SearchPrefs.instance.keywordsLanguage ||
    AppMarketInitializer.appKey != SearchPrefs.instance.keywordsApiHost ||
    System.currentTimeMillis() - SearchPrefs.instance.keywordsDate >= HOUR_MS ||
    SearchPrefs.instance.keywords.isEmpty()

  // Cached suggestions are stale when language or app key changed, they are older than a day, or none are stored.
  private fun isRecommendRefreshDue() = LocaleManager.getAppLanguageTag() != SearchPrefs.instance.suggestionLanguage ||
    AppMarketInitializer.appKey != SearchPrefs.instance.suggestionApiHost ||
    System.currentTimeMillis() - SearchPrefs.instance.suggestionDate >= DAY_MS ||
    SearchPrefs.instance.suggestions.isEmpty()

  /**
   * Colors the first prefix.length characters of text and keeps the text's own casing; for
   * example, text "Maps Pro" with prefix "map" gives colored "Map" followed by "s Pro".
   */
  private fun highlightPrefix(color: Int, text: String, prefix: String): String {
    // An empty text or prefix, or text that does not start with the prefix (ignoring case), is
    // returned unchanged.
    val displayText = if (text.isEmpty() || prefix.isEmpty()) text
    else if (!text.startsWith(prefix, true)) text
    else "${HtmlUtils.wrapWithColor(text.subSequence(0, prefix.length), color)}${text.subSequence(prefix.length, text.length)}"
    return displayText
  }
}
