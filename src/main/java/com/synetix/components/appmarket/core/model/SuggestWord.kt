/*
 * Gson model of one search suggestion.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SuggestWord {
    /**
     * The property text is filled from JSON key "key".
     */
    @Expose
    @SerializedName("key")
    val text: String? = null
}
