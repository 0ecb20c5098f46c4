/*
 * View side of an MVP contract for search. It toggles a loading state, reports errors, and shows
 * history or a keyword. It also shows hot results alongside history, and suggestions paired with
 * the input text they were produced for.
 */
package com.brilatia.arya.ui.activity.contract

import com.synetix.components.appmarket.core.model.SearchHot
import com.brilatia.arya.model.bean.TimedText
import com.brilatia.arya.ui.activity.bean.SearchSuggestionMulti
import com.brilatia.arya.ui.base.mvp.MvpView

interface SearchContract {

    interface SearchView : MvpView {
        fun showSearchLoading()
        fun hideSearchLoading()
        fun showSearchError(e: Exception)
        fun showHistory(list: MutableList<TimedText>)
        fun showKeyword(keyword: String)
        fun showResult(resultList: MutableList<SearchHot>, history: MutableList<TimedText>)
        fun showSuggestions(inputText: String, suggestionList: List<SearchSuggestionMulti>)
    }
}
