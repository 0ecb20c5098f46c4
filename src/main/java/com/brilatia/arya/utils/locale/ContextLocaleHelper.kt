/*
 * Applies the app locale chosen by LocaleManager to Android resource configurations, picking API
 * calls by SDK level. applyLocale changes a context's resources in place, while wrapContext
 * returns a wrapper around a context configured with that locale.
 */
package com.brilatia.arya.utils.locale

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.LocaleList

object ContextLocaleHelper {

  fun applyLocale(mContext: Context) {
    val resources = mContext.resources
    with(resources.configuration) {
      when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> { /* api17 */
          setLocale(LocaleManager.getAppLocale())
        }
        else -> {
          this.locale = LocaleManager.getAppLocale()
        }
      }
      // Pushes the modified configuration back into the same Resources, so the change takes effect
      // on this context directly.
      resources.updateConfiguration(this, resources.displayMetrics)
    }
  }

  fun wrapContext(mContext: Context): ContextWrapper {
    val mResources = mContext.resources
    val config = mResources.configuration
    var newContext = mContext
    val locale = LocaleManager.getAppLocale()
    when {
      // On API 24 and above, the locale list is also set and made the process default.
      // createConfigurationContext builds a new context instead of changing mContext.
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
        config.setLocale(locale)
        val localeList = LocaleList(locale)
        LocaleList.setDefault(localeList)
        config.setLocales(localeList)
        newContext = mContext.createConfigurationContext(config)
      }
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
        config.setLocale(locale)
        newContext = mContext.createConfigurationContext(config)
      }
      else -> {
        config.locale = locale
        mResources.updateConfiguration(config, mResources.displayMetrics)
      }
    }
    return ContextWrapper(newContext)
  }
}
