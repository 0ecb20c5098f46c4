/*
 * Exposes the user's preferences as typed read-only properties backed by the default
 * SharedPreferences. Every read goes to the store, so each property reflects the latest saved
 * value. Preference keys come from string resources resolved lazily through App. List-style
 * options are stored as resource strings, mapped back to enum constants, and fall back to a
 * default when nothing matches. One lazily created instance is obtained through getInstance; once
 * registered, it logs each changed key and restarts the app when the language changes.
 */
package com.brilatia.arya.ui.misc.setting

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.brilatia.arya.R
import com.brilatia.arya.app.App
import com.brilatia.arya.ui.misc.startup.AppLogger
import com.brilatia.arya.utils.AppSystemUtils

class Settings private constructor(
    private val mContext: Context,
) :
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each constant carries the resource id of the string that is stored for it, so matching
     * follows resource values rather than constant names.
     */
    enum class DownloadNetworkOption(val strId: Int) {
        All(R.string.download_network_all_value),
        Wifi(R.string.download_network_wifi_value)
    }
    enum class InstallOption(val strId: Int) {
        Always(R.string.install_option_always_value),
        Foreground(R.string.install_option_foreground_value),
        Never(R.string.install_option_never_value)
    }

    /**
     * Every getter reads through this property, so the backing store is chosen in one place.
     */
    private val preferences: SharedPreferences
        get() = defaultSharedPreferences

    private val defaultSharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(mContext)
    }

    val language: String
        get() = preferences.getString(Keys.languageKey, mContext.getString(R.string.language_auto_value))!!

    val isNavigationBarFollowsTheme: Boolean
        get() = preferences.getBoolean(Keys.navigationBarFollowsThemeKey, true)

    val isImmersiveStatusBar: Boolean
        get() = preferences.getBoolean(Keys.immersiveStatusBarKey, false)

    val downloadNetworkOption: DownloadNetworkOption
        get() {
            val option = preferences.getString(Keys.downloadNetworkSettingKey, mContext.getString(R.string.download_network_all_value))!!
            // Compares the stored string with each constant's resource value. A value equal to the
            // Wifi string gives Wifi, and an unrecognised value gives All.
            return DownloadNetworkOption.values().lastOrNull { option == mContext.getString(it.strId) } ?: DownloadNetworkOption.All
        }

    val installOption: InstallOption
        get() {
            val option = preferences.getString(Keys.installOptionKey, mContext.getString(R.string.install_option_always_value))!!
            // Uses the same mapping as downloadNetworkOption, with Always as the default and the
            // fallback.
            return InstallOption.values().lastOrNull { option == mContext.getString(it.strId) } ?: InstallOption.Always
        }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String,
    ) {
        AppLogger.logDebug(key)
        // Keys are compared by their resource strings. A language change restarts the app through
        // AppSystemUtils, and a download network change triggers nothing here.
        when (key) {
            Keys.languageKey -> {
                AppSystemUtils.restartApp(mContext)
            }
            Keys.downloadNetworkSettingKey -> {}
        }
    }

    val isInstallCompleteShowNotify: Boolean
        get() = preferences.getBoolean(Keys.installCompleteShowNotifyKey, true)

    val isInstallCompleteDeleteFile: Boolean
        get() = preferences.getBoolean(Keys.installCompleteDeleteFileKey, true)

    /**
     * SharedPreferences holds listeners only weakly, so callbacks arrive while this instance stays
     * reachable; pair the call with unregisterListener.
     */
    fun registerListener() {
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    fun unregisterListener() {
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }


    /**
     * Each key is read from resources on first access and then cached, so App must be able to
     * supply strings before any key is used.
     */
    object Keys {
        val languageKey by lazy {
            App.getString(R.string.key_setting_language)
        }
        val navigationBarFollowsThemeKey by lazy {
            App.getString(R.string.key_setting_navigation_bar_follows_theme)
        }
        val immersiveStatusBarKey by lazy {
            App.getString(R.string.key_immersive_status_bar)
        }
        val installOptionKey by lazy {
            App.getString(R.string.key_install_option)
        }
        val installCompleteDeleteFileKey by lazy {
            App.getString(R.string.key_install_complete_delete_file)
        }
        val installCompleteShowNotifyKey by lazy {
            App.getString(R.string.key_install_complete_show_notify)
        }
        val downloadNetworkSettingKey by lazy {
            App.getString(R.string.key_download_network_setting)
        }
        val privatePolicyKey by lazy {
            App.getString(R.string.key_private_policy)
        }
        val permissionsNoteKey by lazy {
            App.getString(R.string.key_permissions_note)
        }
        val developSourceCodeLicensesKey by lazy {
            App.getString(R.string.key_develop_source_code_licenses)
        }
        val contactUsKey by lazy {
            App.getString(R.string.key_contact_us)
        }
        val checkUpdateKey by lazy {
            App.getString(R.string.key_check_update)
        }
        val appBetaPlanKey by lazy {
            App.getString(R.string.key_app_beta_plan)
        }
    }

    companion object {
        @Volatile
        private var instance: Settings? = null

        /**
         * Uses double-checked locking. The volatile field lets the unlocked check see a fully
         * built instance, and the second check inside the lock stops two threads from each
         * creating one.
         */
        fun getInstance(): Settings {
            if (instance == null) {
                synchronized(Settings::class.java) {
                    if (instance == null) {
                        instance = Settings(App.mContext)
                    }
                }
            }
            return instance!!
        }
    }
}
