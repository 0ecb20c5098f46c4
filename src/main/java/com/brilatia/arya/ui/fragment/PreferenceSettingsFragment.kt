/*
 * Builds the app's settings screen from an XML preference resource. onPreferenceInit looks up
 * every preference by key, and onPreferenceReady then binds summaries, switch states and click
 * handling, so that order must hold or the lateinit fields throw. Link rows open web pages, the
 * update row forces an update check, and the beta plan row toggles a flag in AppPrefs through a
 * confirmation dialog. A Settings listener is registered during init and unregistered when the
 * view is destroyed.
 */
package com.brilatia.arya.ui.fragment

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.brilatia.arya.R
import com.brilatia.arya.app.UrlBuilder
import com.brilatia.arya.model.prefs.AppPrefs
import com.brilatia.arya.ui.base.fragment.BasePreferenceFragment
import com.brilatia.arya.ui.misc.ListPreferenceHelper
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.navigation.WebViewLauncher
import com.brilatia.arya.ui.misc.setting.Settings
import com.brilatia.arya.ui.misc.setting.Settings.Keys as PreferenceKeys
import com.brilatia.arya.ui.misc.update.ClientUpdater

/**
 * Serves as its own click listener, so onPreferenceClick tells rows apart by comparing against the
 * bound fields.
 */
class PreferenceSettingsFragment : BasePreferenceFragment(), Preference.OnPreferenceClickListener {

    companion object Factory {
        fun newInstance() = PreferenceSettingsFragment()
    }

    private lateinit var settingLanguageLp: ListPreference

    private lateinit var downloadNetworkSettingLp: ListPreference
    private lateinit var installOptionLp: ListPreference

    private lateinit var installCompleteShowNotifySpc: SwitchPreferenceCompat
    private lateinit var installCompleteDeleteFileSpc: SwitchPreferenceCompat

    private lateinit var privatePolicyPre: Preference
    private lateinit var permissionsNotePre: Preference
    private lateinit var developSourceCodeLicensesPre: Preference
    private lateinit var aboutUsPre: Preference
    private lateinit var checkUpdatePre: Preference

    private lateinit var appBetaPlanPre: Preference

    override fun getLayoutId(): Int = R.xml.setting_preference

    override fun onPreferenceInit() {
        super.onPreferenceInit()

        // Paired with the unregisterListener call in onDestroyView.
        Settings.getInstance().registerListener()

        // Each lookup uses !!, so a key missing from the XML resource throws here rather than
        // failing later.
        settingLanguageLp =
                findPreference<ListPreference>(PreferenceKeys.languageKey)!!

        downloadNetworkSettingLp =
                findPreference<ListPreference>(PreferenceKeys.downloadNetworkSettingKey)!!
        installOptionLp =
                findPreference<ListPreference>(PreferenceKeys.installOptionKey)!!

        installCompleteShowNotifySpc =
                findPreference<SwitchPreferenceCompat>(PreferenceKeys.installCompleteShowNotifyKey)!!
        installCompleteDeleteFileSpc =
                findPreference<SwitchPreferenceCompat>(PreferenceKeys.installCompleteDeleteFileKey)!!

        privatePolicyPre =
                findPreference<Preference>(PreferenceKeys.privatePolicyKey)!!
        permissionsNotePre =
                findPreference<Preference>(PreferenceKeys.permissionsNoteKey)!!
        developSourceCodeLicensesPre =
                findPreference<Preference>(PreferenceKeys.developSourceCodeLicensesKey)!!
        aboutUsPre =
                findPreference<Preference>(PreferenceKeys.contactUsKey)!!
        checkUpdatePre =
                findPreference<Preference>(PreferenceKeys.checkUpdateKey)!!

        appBetaPlanPre =
                findPreference<Preference>(PreferenceKeys.appBetaPlanKey)!!
    }

    override fun onPreferenceReady() {
        super.onPreferenceReady()

        ListPreferenceHelper.bindSummary(settingLanguageLp)

        ListPreferenceHelper.bindSummary(downloadNetworkSettingLp)
        ListPreferenceHelper.bindSummary(installOptionLp)

        // Switch states are set from the values held by Settings rather than read from the
        // preference itself.
        installCompleteShowNotifySpc.isChecked = Settings.getInstance().isInstallCompleteShowNotify
        installCompleteDeleteFileSpc.isChecked = Settings.getInstance().isInstallCompleteDeleteFile

        // Only these five rows, plus the beta plan row below, route their clicks to
        // onPreferenceClick.
        privatePolicyPre.onPreferenceClickListener = this
        permissionsNotePre.onPreferenceClickListener = this
        developSourceCodeLicensesPre.onPreferenceClickListener = this
        aboutUsPre.onPreferenceClickListener = this
        checkUpdatePre.onPreferenceClickListener = this

        // The summary is the localized version label followed by a fixed version string.
        checkUpdatePre.summary = mContext.getString(R.string.version_) + "1.0.7"

        appBetaPlanPre.onPreferenceClickListener = this
        // Sets the first summary; the dialog's confirm action calls this again after the flag
        // changes.
        updateBetaPlanSummary()
    }

    override fun onResumeLoad() {
        super.onResumeLoad()
        AnalyticsHelper.logFragmentScreenView(hostActivity, hostFragment)
    }

    /**
     * Matches by reference against the bound fields; a null or unlisted preference falls through
     * every branch and nothing happens.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        when {
            preference == privatePolicyPre -> WebViewLauncher
                    .openSettingUrl(mContext, UrlBuilder.privacyPolicyUrl,
                            mContext.getString(R.string.analytic_h5_source_privacy_policy))
            preference == permissionsNotePre -> WebViewLauncher
                    .openSettingUrl(mContext, UrlBuilder.permissionUrl,
                            mContext.getString(R.string.analytic_h5_source_permissions_note))
            preference == developSourceCodeLicensesPre -> WebViewLauncher
                    .openSettingUrl(mContext, UrlBuilder.openSourceLibraryUrl,
                            mContext.getString(R.string
                                    .analytic_h5_source_develop_source_code_licenses))
            preference == aboutUsPre -> WebViewLauncher
                    .openSettingUrl(mContext, UrlBuilder.contactUsUrl,
                            mContext.getString(R.string.analytic_h5_source_contact_us))
            preference == checkUpdatePre ->
                ClientUpdater.checkUpdateForced(mContext)
            preference == appBetaPlanPre ->
                showBetaPlanDialog()
        }
        // True is returned for every click, including unmatched ones, which marks the click as
        // handled.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        Settings.getInstance().unregisterListener()
    }

    private fun updateBetaPlanSummary() {
        // Nothing to update until the preference has been bound
        if (!::appBetaPlanPre.isInitialized)
            return

        // The summary offers the opposite action: tap_exit while in the beta plan, tap_join while
        // out of it.
        appBetaPlanPre.summary =
                if (AppPrefs.instance.isBetaPlan)
                    mContext.getString(R.string.tap_exit)
                else
                    mContext.getString(R.string.tap_join)
    }

    /**
     * Builds the join or exit texts from the current flag, then shows a two-button dialog; only
     * the positive button changes state.
     */
    private fun showBetaPlanDialog() {
        // Captured once here, so the confirm action flips the value seen when the dialog opened,
        // even if the flag changed in the meantime.
        val isJoin = AppPrefs.instance.isBetaPlan
        val appBeanPlanInfo =
                if (isJoin)
                    BetaPlanDialogInfo(
                            title = mContext
                                    .getString(R.string.exit_beta_plan),
                            message = mContext.getString(R.string.exit_beta_plan_info),
                            yesBtnText = mContext.getString(R.string.exit),
                            noBtnText = mContext.getString(android.R.string.cancel))
                else
                    BetaPlanDialogInfo(
                            title = mContext
                                    .getString(R.string.join_beta_plan),
                            message = mContext.getString(R.string.join_beta_plan_info),
                            yesBtnText = mContext.getString(R.string.join),
                            noBtnText = mContext.getString(android.R.string.cancel))


        MaterialDialog(mContext).apply {
            title(text = appBeanPlanInfo.title)
            message(text = appBeanPlanInfo.message)
            negativeButton(text = appBeanPlanInfo.noBtnText)
            // Example: with isBetaPlan true the exit texts appear, confirming stores false, and
            // the summary switches to tap_join.
            positiveButton(text = appBeanPlanInfo.yesBtnText) {
                AppPrefs.instance.isBetaPlan = !isJoin
                // Refreshes the summary right away so the row reflects the new flag.
                updateBetaPlanSummary()
            }
        }.show()
    }

    /**
     * Holds the four strings for one dialog variant so both branches above share the same
     * dialog-building code.
     */
    private class BetaPlanDialogInfo(val title: String,
                                     val message: String,
                                     val yesBtnText: String,
                                     val noBtnText: String)
}
