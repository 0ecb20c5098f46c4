/*
 * Starts a client update check through UpdateManager2. The two public entry points differ only in
 * whether the update dialog is shown, and both pass to startUpdate. startUpdate builds the client
 * info and update parameters again on each call and hands them to the manager's init. The object's
 * init block turns the manager's debug output off once, when ClientUpdater is first used and
 * before any check runs.
 */
package com.brilatia.arya.ui.misc.update

import android.app.Application
import android.content.Context
import com.synetix.components.clientupdate.UpdateManager2
import com.synetix.components.clientupdate.UpdateParams
import com.synetix.components.clientupdate.network.ClientInfo
import com.brilatia.arya.R
import com.brilatia.arya.app.App
import com.brilatia.arya.app.UrlBuilder
import com.brilatia.arya.model.prefs.AppPrefs
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.locale.LocaleManager

object ClientUpdater {

    init {
        UpdateManager2.setDebugEnabled(false)
    }

    fun checkUpdate(mContext:Context) {
        startUpdate(mContext,false)
    }

    fun checkUpdateForced(mContext:Context) {
        startUpdate(mContext, true)
    }

    /**
     * showDialog is passed on as setShowDialog: false from checkUpdate, true from
     * checkUpdateForced.
     */
    private fun startUpdate(mContext:Context, showDialog:Boolean) {
        val appName = mContext.getString(R.string.arya_app_name)

        // The package name and version code are literals that match the ones set on the builder
        // below; userAgent falls back to an empty string when the http.agent property is unset.
        val clientInfo = ClientInfo(
            userAgent = System.getProperty("http.agent") ?: "",
            packageName = "com.brilatia.arya",
            versionCode = 6L,
            channel = "",
            deviceId = LocaleManager.getAppLanguageTag()
        )

        // Read again on each check, so a changed beta-plan preference takes effect from the next
        // call.
        val autoDownload = AppPrefs.instance.isBetaPlan

        // init runs again on every check, and the cast throws if App.mContext is not an
        // Application.
        UpdateManager2.getInstance().init(
            App.mContext as Application,
            mContext,
            UpdateParams.UpdateParamsBuilder()
                .setUrl(UrlBuilder.getAutoUpdateConfigUrl())
                .setProjectName("lite")
                .setPackageName("com.brilatia.arya")
                .setVersionCode(6L)
                .setShowDialog(showDialog)
                .setInstallOptions(IntentUtils.buildInstallOptions())
                .setClientInfo(clientInfo)
                .setAutoDownload(autoDownload)
                .setLocale(LocaleManager.getAppLocale())
                .setNotificationTitle(mContext.getString(R.string.client_update_notify_title, appName))
                .build()
        )
    }
}
