package com.brilatia.arya.utils

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.brilatia.arya.R
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.utils.locale.LocaleManager
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.theme.ThemeManager
import com.brilatia.arya.utils.toast.ToastUtils
import com.brilatia.components.installer.ApkInstaller
import com.brilatia.components.installer.inter.InstallListener
import com.brilatia.components.installer.model.InstallTask
import com.brilatia.components.installer.model.Options
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

object IntentUtils {

    fun createPendingIntent(mContext: Context, intent: Intent): PendingIntent {
        // Request code 0 with FLAG_UPDATE_CURRENT: intents that match by filterEquals share one
        // PendingIntent, and the newest extras replace older ones. Immutable: from target 31 a
        // PendingIntent must say its mutability.
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun openUrl(mContext: Context, targetUrl: String) {
        // Runs on the main thread so the toast can be shown; the toast appears for an empty URL or
        // when starting the activity throws.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                if (targetUrl.isNotEmpty()) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(targetUrl)
                    mContext.startActivity(intent)
                    // Returning here is what skips the error toast below.
                    return@launch
                }
            } catch (e: Exception) {
                // ignore exception
            }
            ToastUtils.showToast(mContext, R.string.error_open_link)
        }
    }

    fun scanFileUri(mContext: Context, uri: Uri) {
        mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    }

    fun scanFile(mContext: Context, file: File) {
        if (FileUtils.exists(file)) {
            val uri = Uri.fromFile(file)
            scanFileUri(mContext, uri)
        }
    }

    fun openAppSettings(mContext: Context, appPkg: String = mContext.packageName) {
        try {
            // An empty package name means nothing to open; start failures are printed, not thrown.
            if (TextUtils.isEmpty(appPkg)) {
                return
            }
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package:<name>" URI is the form the app details screen expects.
            val uri = Uri.fromParts("package", appPkg, null)
            intent.data = uri
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun installApkFile(mContext: Context, filePath: String) {
        // An invalid path is ignored silently; no error reaches the caller.
        if (FileUtils.isFilePathValid(filePath)) {
            ApkInstaller.instance.startInstall(mContext, filePath, buildInstallOptions())
        }
    }

    fun installWithDefaults(mActivity: Activity) {
        ApkInstaller.instance.installFromActivity(mActivity, buildInstallOptions())
    }

    /**
     * Built on every call, so the install screen uses the theme and locale current at that moment.
     */
    fun buildInstallOptions(): Options {
        val theme = ThemeManager.currentTheme
        return Options.Builder()
            .locale(LocaleManager.appLocale)
            .theme(theme.style)
            .navigationBarColor(theme.navigationBarColor)
            .listener(InstallCallback())
            .build()
    }

    fun launchApp(mContext: Context, packName: String) {
        val intent: Intent? = mContext.packageManager.getLaunchIntentForPackage(packName)
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }
    }

    /**
     * Returns null when the package is not installed or has no launcher activity.
     */
    fun getLaunchIntent(mContext: Context, packName: String): Intent? {
        val intent: Intent? = mContext.packageManager.getLaunchIntentForPackage(packName)
        return intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun uninstallApp(mContext: Context, packName: String) {
        // From Android O the uninstall screen starts only after Dexter reports
        // REQUEST_DELETE_PACKAGES granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Dexter.withContext(mContext)
                .withPermission(Manifest.permission.REQUEST_DELETE_PACKAGES)
                .withListener(DeletePermissionListener(mContext, packName)).check()
        } else {
            IntentUtils.startUninstallIntent(mContext, packName)
        }
    }

    private fun startUninstallIntent(context: Context, packName: String) {
        val intent = Intent(Intent.ACTION_DELETE)
        intent.data = Uri.parse("package:$packName")
        context.startActivity(intent)
    }

    class InstallCallback : InstallListener {
        override fun shouldInstall(installTask: InstallTask): Boolean {
            return false
        }

        override fun onInstallStart(installTask: InstallTask) {
        }

        /**
         * A finished install is logged as success; a failed one is logged from onInstallFailed.
         */
        override fun onInstallFinish(installTask: InstallTask) {
            AnalyticsHelper.logInstallResult(true, installTask)
        }

        override fun onInstallSuccess(installTask: InstallTask) {
        }

        override fun onInstallFailed(installTask: InstallTask, errorCode: Int, msg: String) {
            AnalyticsHelper.logInstallResult(false, installTask)
        }

        override fun shouldPrompt(installTask: InstallTask): Boolean {
            return false
        }

    }

    class DeletePermissionListener(
        private val mContext: Context,
        private val packName: String
    ) : PermissionListener {

        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
            IntentUtils.startUninstallIntent(mContext, packName)
        }

        /**
         * On denial, and when a rationale would be shown, the uninstall screen is never opened.
         */
        override fun onPermissionDenied(response: PermissionDeniedResponse?) {

        }

        override fun onPermissionRationaleShouldBeShown(
            request: PermissionRequest?,
            token: PermissionToken?
        ) {

        }

    }

}
