/*
 * Holds one search suggestion row: a history flag plus HTML and plain text.
 */
package com.brilatia.arya.ui.activity.bean

data class SearchSuggestionMulti(
    val isHistory: Boolean,
    var htmlText: String,
    var originalText: String
)
