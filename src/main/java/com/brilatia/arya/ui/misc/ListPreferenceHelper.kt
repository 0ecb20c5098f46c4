/*
 * Uses the summary provider built into AndroidX, so no code of its own follows value changes.
 */
package com.brilatia.arya.ui.misc

import androidx.preference.ListPreference

/**
 * Shows a list preference's chosen entry as its summary, kept current as the choice changes.
 */
object ListPreferenceHelper {
    fun bindSummary(listPreference: ListPreference) {
        // SimpleSummaryProvider is a shared singleton. A preference with no value set shows the
        // provider's not-set text.
        listPreference.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
    }
}
