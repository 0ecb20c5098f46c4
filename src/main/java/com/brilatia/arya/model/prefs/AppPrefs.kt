/*
 * Singleton over the app_config_file preferences, created from the application context on first
 * use. It exposes the chosen theme, a persisted device identifier and the beta-plan flag.
 */
package com.brilatia.arya.model.prefs

import android.content.Context
import com.brilatia.arya.app.App
import com.brilatia.arya.app.ThemeConfig
import com.brilatia.arya.utils.AppSystemUtils
import com.brilatia.arya.utils.theme.Theme

class AppPrefs private constructor(
    context: Context
) : BasePrefs(context, "app_config_file") {
    companion object {
        private var sInstance: AppPrefs? = null

        val instance get() = kotlin.run {
            if (sInstance == null) {
                synchronized(AppPrefs::class.java) {
                    if (sInstance == null) {
                        sInstance = AppPrefs(App.mContext)
                    }
                }
            }
            sInstance!!
        }

        private const val KEY_APP_THEME = "pref_app_theme"
        private const val KEY_UNIQUE_IDENTIFIER = "pref_app_unique_identifier"
        private const val KEY_BETA_PLAN = "pref_app_beta_plan"
    }

    val theme get() = run {
        // -1 means no theme is stored; a stored id that matches no Theme value also falls through
        // to ThemeConfig's theme.
        val id = get(KEY_APP_THEME, -1)
        if (id != -1) {
            Theme.values().forEach {
                if (it.id == id) {
                    return@run it
                }
            }
        }
        ThemeConfig.getTheme()
    }

    val uniqueIdentifier: String
        get() = if (contains(KEY_UNIQUE_IDENTIFIER)) {
            get(KEY_UNIQUE_IDENTIFIER, String())
        } else {
            // The first read copies the device id into preferences, so later reads return that
            // stored value even if the device id changes.
            val deviceId = AppSystemUtils.getDeviceId()
            putString(KEY_UNIQUE_IDENTIFIER, deviceId)
            deviceId
        }

    /**
     * Reads false until a value has been set.
     */
    var isBetaPlan
        get() = run {
        get(KEY_BETA_PLAN, false)
    }
        set(isBeta) {
        putBoolean(KEY_BETA_PLAN, isBeta)
    }

}
