/*
 * Resolves the locale the app should use from the language setting and the system locale, and
 * formats locales as language tags, with manual fallbacks below API 21. A setting equal to the
 * language_auto_value string means the app follows the system locale. Any other value is parsed as
 * a language tag.
 */
package com.brilatia.arya.utils.locale

import android.os.Build
import android.text.TextUtils
import com.brilatia.arya.R
import com.brilatia.arya.app.App
import com.brilatia.arya.ui.misc.setting.Settings
import java.util.Locale

object LocaleManager {

  fun getAppLocale(): Locale {
    val language = Settings.getInstance().language
    return if (language == App.getString(R.string.language_auto_value)) {
      getSystemLocale()
    } else {
      forLanguageTag(language)
    }
  }

  /**
   * Reads the locale of the "android" system package's resources, which reflect the device setting
   * and not this app's configuration. If that lookup throws, it falls back to the JVM default,
   * using the display category on API 26 and above.
   */
  fun getSystemLocale(): Locale {
    return try {
      val resources = App.mContext.packageManager.getResourcesForApplication("android")
      resources.configuration.locale
    } catch (e: Exception) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Locale.getDefault(Locale.Category.DISPLAY)
      } else {
        Locale.getDefault()
      }
    }
  }

  fun getSystemLanguageTag(): String {
    return formatTag(getSystemLocale())
  }

  fun getAppLanguageTag(): String {
    return formatTag(getAppLocale())
  }

  private fun formatTag(locale: Locale): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return locale.toLanguageTag()
    }

    // Fallback below API 21: language "en" with country "US" and no variant gives "en-US". A
    // variant is appended only when a country exists.
    var tag = locale.language
    val country = locale.country
    val variant = locale.variant

    if (TextUtils.isEmpty(country)) {
      // language only
    } else if (TextUtils.isEmpty(variant)) {
      //language + country(region)
      tag += "-$country"
    } else {
      tag += "-$country-$variant"
    }
    return tag
  }

  private fun forLanguageTag(tag: String): Locale {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Locale.forLanguageTag(tag)
    } else {
      val arr = tag.split("-".toRegex()).toTypedArray()

      when {
        arr.size == 1 -> {
          // language only
          Locale(arr[0])
        }
        // A third part starting with "#" is dropped, so "zh-CN-#x" gives Locale("zh", "CN"). With
        // four or more parts, only the first three are used.
        arr.size == 2 || (arr.size == 3 && arr[2].startsWith("#")) -> {
          // language + country(region)
          Locale(arr[0], arr[1])
        }
        else -> {
          //language + country(region) + variant
          Locale(arr[0], arr[1], arr[2])
        }
      }
    }
  }
}
