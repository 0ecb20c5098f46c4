/*
 * Changes the locale of a context's resources in place, for a locale passed in as a Serializable.
 */
package com.synetix.components.clientupdate.utils

import android.content.Context
import java.io.Serializable
import java.util.Locale

object LocaleUtils {

    /**
     * Sets [locale] on the context's resources, so that views inflated afterwards show its
     * strings. Anything but a Locale leaves them as they are.
     */
    @Suppress("DEPRECATION")
    fun applyLocale(locale: Serializable?, context: Context) {
        // Also returns for null.
        if (locale !is Locale) {
            return
        }
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        // Only this context's Resources is updated. Views that were already inflated keep their
        // text.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
