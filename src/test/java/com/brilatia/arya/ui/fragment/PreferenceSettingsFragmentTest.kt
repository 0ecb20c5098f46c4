/*
 * Robolectric test of the settings screen. The test opens MainActivity, triggers the toolbar's
 * settings item and rebuilds the recorded SettingActivity intent into a live activity. It then
 * finds PreferenceSettingsFragment and changes each preference through clicks and list dialogs.
 * After each change it reads the stored value back from the Settings singleton or AppPrefs. The
 * link and update entries are checked through the activity starts that Robolectric records.
 */
package com.brilatia.arya.ui.fragment

import com.brilatia.arya.ui.Market
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.brilatia.arya.R
import com.brilatia.arya.model.prefs.AppPrefs
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.activity.SettingActivity
import com.brilatia.arya.ui.activity.SplashActivity
import com.brilatia.arya.ui.activity.WebViewActivity
import com.brilatia.arya.ui.activity.bean.WebLinkBean
import com.brilatia.arya.ui.misc.setting.Settings
import com.synetix.components.clientupdate.UpdateDialogActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PreferenceSettingsFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = Market.start()
    }

    /**
     * Supplies storage, Wi-Fi and service delivery; the update check below depends on waitFor
     * delivering service starts.
     */
    private lateinit var device: ManagerDevice

    @Before
    fun setUp() {
        device = ManagerDevice()
    }

    @After
    fun tearDown() = device.stopServices()

    /** Picks entry [index] in the list dialog that a tap on [preference] opens. */
    private fun choose(preference: ListPreference, index: Int) {
        // The list dialog is posted, so the looper is idled before the latest dialog is read.
        preference.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val items: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The item click runs the preference's change handling, and the second idle lets posted
        // work finish before the caller asserts.
        items.performItemClick(items.getChildAt(index), index, items.adapter.getItemId(index))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settings, from the main toolbar: each preference changes what the app reads, and the links open their pages. */
    @Test
    fun preferencesChangeWhatTheAppReads() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Triggers the menu item's handler directly; the activity start it makes is only recorded,
        // so it is rebuilt below.
        main.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.action_setting, 0)
        val intent = shadowOf(device.app).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, intent.component!!.className)
        // Building from the recorded intent keeps any extras that MainActivity put on it.
        val screen = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        val fragment = findFragment<PreferenceSettingsFragment>(screen)!!
        // Looks a preference up by the string resource of its key; !! makes a missing key fail at
        // once.
        fun <T : Preference> pref(key: Int): T = fragment.findPreference(screen.getString(key))!!
        // The same singleton the app reads, so the assertions check what the app will see.
        val settings = Settings.getInstance()

        val network = pref<ListPreference>(R.string.key_download_network_setting)
        // Before any change the summary shows the entry for Wi-Fi and mobile data.
        assertEquals("Wi-Fi and mobile data", network.summary)
        // Entry 1 stores Wifi, and the summary follows the new value.
        choose(network, 1)
        assertEquals(Settings.DownloadNetworkOption.Wifi, settings.downloadNetworkOption)
        assertEquals("Wi-Fi only", network.summary)
        // Entry 2 of the install option list maps to InstallOption.Never.
        choose(pref(R.string.key_install_option), 2)
        assertEquals(Settings.InstallOption.Never, settings.installOption)

        // Each tap flips the switch once, so each assertion below reads the opposite of that
        // switch's starting state.
        pref<TwoStatePreference>(R.string.key_install_complete_delete_file).performClick()
        pref<TwoStatePreference>(R.string.key_install_complete_show_notify).performClick()
        pref<TwoStatePreference>(R.string.key_immersive_status_bar).performClick()
        pref<TwoStatePreference>(R.string.key_setting_navigation_bar_follows_theme).performClick()
        assertFalse(settings.isInstallCompleteDeleteFile)
        assertFalse(settings.isInstallCompleteShowNotify)
        assertTrue(settings.isImmersiveStatusBar)
        assertFalse(settings.isNavigationBarFollowsTheme)

        val beta = pref<Preference>(R.string.key_app_beta_plan)
        // The beta entry asks first; only the positive button of its dialog joins the plan.
        beta.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(AppPrefs.instance.isBetaPlan)
        // After joining, the summary changes to tell how to leave.
        assertEquals("Tap to leave", beta.summary)

        pref<Preference>(R.string.key_contact_us).performClick()
        val page = shadowOf(device.app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The contact page URL is the server base URL plus the page path with hl=en-US, and it
        // travels in a WebLinkBean under "web_params_key".
        assertEquals(Market.server.baseUrl + "/pure-api/page/contact-us.html?hl=en-US",
            page.getParcelableExtra<WebLinkBean>("web_params_key")!!.url)

        pref<Preference>(R.string.key_check_update).performClick()
        // The check runs through a network call, and possibly a service, so the test waits until
        // an activity start is recorded.
        device.waitFor("the client update dialog") { shadowOf(device.app).peekNextStartedActivity() != null }
        assertEquals(UpdateDialogActivity::class.java.name, shadowOf(device.app).nextStartedActivity.component!!.className)

        // Entry 2 of the language list stores "de" and restarts the app.
        choose(pref(R.string.key_setting_language), 2)
        assertEquals("de", settings.language)
        val restart = shadowOf(device.app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK is checked with a bitwise and, so other flags may be set as
        // well.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
