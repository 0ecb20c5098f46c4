/*
 * Routes incoming intents and URLs to the matching screen or action. handleIntent first resets the
 * two opened-from flags. If the intent carries a known param_intent_type extra, it sets the
 * matching flag and stops; otherwise it passes the intent's data URI to openUrl with the inner
 * browser. openUrl tries its handlers in a fixed order: a file or content URI that resolves to an
 * XApk path, a market details link, an http or https link for the inner or outside browser, and
 * then the arya scheme, returning whether one of them took the URL. An XApk file is parsed on the
 * IO dispatcher before the install dialog is shown on the main thread.
 */
package com.brilatia.arya.ui.misc.link

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.misc.navigation.WebViewLauncher
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.apkfile.XApkFileReader
import com.brilatia.arya.utils.bean.ApkAssetType
import com.brilatia.arya.utils.text.HtmlUtils
import com.brilatia.arya.utils.io.FileUriHelper
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.progress.DateUtils
import com.brilatia.arya.utils.progress.FormatUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class LinkUrlManager {
    enum class BrowserType {
        Inner,
        Outside,
        Default
    }

    /**
     * Both flags are reset on every handleIntent call, so they reflect only the latest intent, and
     * at most one of them is true.
     */
    var openedFromDownloadManager = false
        private set
    var openedFromUpdate = false
        private set

    /**
     * Carries a raw URL and the chosen browser type to openUrl; withBrowserType returns the same
     * builder so calls can be chained.
     */
    class UrlBuilder(private val rawUrl: String) {

        /**
         * With Default, openUrl skips both browser branches, so an http or https link is reported
         * as unhandled.
         */
        private var browserType: BrowserType = BrowserType.Default

        fun withBrowserType(browserType: BrowserType): UrlBuilder {
            this.browserType = browserType
            return this
        }

        fun getUrl(): String {
            return rawUrl
        }

        /**
         * Returns null when parsing throws, and openUrl then returns false at once.
         */
        fun getUri(): Uri? {
            return try {
                Uri.parse(rawUrl)
            } catch (e: Exception) {
                null
            }
        }

        fun getBrowserType(): BrowserType {
            return browserType
        }
    }

    fun handleIntent(mContext: Context, mIntent: Intent) {
        openedFromDownloadManager = false
        openedFromUpdate = false
        val intentType = mIntent.getStringExtra("param_intent_type")
        if (null != intentType) {
            if ("main_download_manager" == intentType) {
                openedFromDownloadManager = true
                return
            } else if ("main_update" == intentType) {
                openedFromUpdate = true
                return
            }
        }

        // Reached only when no recognised intent type was found; an intent without data does
        // nothing more.
        val intentData = mIntent.data
        if (null != intentData) {
            openUrl(mContext, UrlBuilder(intentData.toString()).withBrowserType(BrowserType.Inner))
        }
    }

    fun openUrl(mContext: Context, builder: UrlBuilder): Boolean {
        val uri = builder.getUri() ?: return false

        val url = builder.getUrl()
        val browserType = builder.getBrowserType()

        val schema = uri.scheme
        if (schema == "file" || schema == "content") {
            // Any file or content URI that does not resolve to a valid XApk path falls through to
            // the checks below instead of returning false.
            val filePath = FileUriHelper.getRealPath(mContext, uri) ?: ""
            if (FileUtils.isFilePathValid(filePath)) {
                // The suffix match ignores case.
                if (filePath.endsWith(ApkAssetType.XApk.suffix, true)) {
                    installXApk(mContext, filePath)
                    return true
                }
            }
        }

        // A market link with no id parameter is not handled here. Since no later scheme check
        // matches market, openUrl then returns false.
        if (MarketUriMatcher.isMarketDetailsUri(uri)) {
            val packageName = uri.getQueryParameter("id")
            if (packageName != null) {
                ActivityLauncher
                    .openAppDetail(mContext, SimpleAppInfo.fromPackageName(packageName))
                return true
            }
        }

        if (schema == "http" || schema == "https") {
            if (browserType == BrowserType.Inner) {
                WebViewLauncher.openUnknownSourceUrl(mContext, url)
                return true
            } else if (browserType == BrowserType.Outside) {
                IntentUtils.openUrl(mContext, url)
                return true
            }
        }

        // Every arya URI counts as handled, even when handleAryaUri meets an unknown authority or
        // a missing parameter and opens nothing.
        if (schema == "arya") {
            handleAryaUri(mContext, uri)
            return true
        }

        return false
    }

    private fun installXApk(context: Context, filePath: String) {
        // Launched in GlobalScope on Main, so the dialog code runs on the UI thread and is not
        // cancelled with any screen.
        GlobalScope.launch(Dispatchers.Main) {
            // Parse the file off the main thread, then show the install dialog
            val xApkInfo = withContext(Dispatchers.IO) {
                val xApkFile = File(filePath)
                XApkFileReader.parseXApkInfo(xApkFile)
            }
            // A null parse result shows no dialog and no message to the user.
            if (xApkInfo != null) {
                val xapk = xApkInfo.xApk
                val dialog = MaterialDialog(context)
                // The string resource is filled with the version, package, path, size and modified
                // date, and then parsed as HTML by HtmlUtils before it is shown.
                val message = context.getString(
                    R.string.menu_app_info_hit,
                    "${xapk.versionName}(${xapk.versionCode})",
                    xapk.packageName,
                    xApkInfo.path,
                    FormatUtils.formatFileSize(xapk.totalSize),
                    DateUtils.formatDateTime(
                        DateUtils.toDate(xApkInfo.lastModified)
                    )
                )
                val spanned = HtmlUtils.fromHtml(message)
                dialog.title(null, xapk.label)
                dialog.message(null, spanned)
                dialog.negativeButton(android.R.string.cancel)
                dialog.positiveButton(R.string.install) {
                    IntentUtils.installApkFile(context, xApkInfo.path)
                }
                dialog.show()
            }
        }
    }

    // Handles arya://app-detail and arya://web links
    private fun handleAryaUri(context: Context, uri: Uri) {
        val scheme = uri.scheme ?: return
        val authority = uri.authority ?: return

        if (scheme == "arya") {
            if ("app-detail" == authority) {
                val appName = uri.getQueryParameter("app_name") ?: ""
                val packageName = uri.getQueryParameter("package_name") ?: ""
                val versionCode = uri.getQueryParameter("version_code") ?: ""
                val iconUrl = uri.getQueryParameter("icon_url") ?: ""
                val versionId = uri.getQueryParameter("version_id") ?: ""
                val signature = uri.getQueryParameter("signatures") ?: ""
                val developerId = uri.getQueryParameter("developer_id") ?: ""
                val developerName = uri.getQueryParameter("developer_name") ?: ""

                // Only package_name is required. Other missing parameters become empty strings,
                // and a version_code that parseLongOrNull cannot read becomes -1; for example,
                // version_code=abc gives -1.
                if (packageName.isNotEmpty()) {
                    val appInfo = SimpleAppInfo().apply {
                        this.appName = appName
                        this.packageName = packageName
                        this.versionCode = HtmlUtils.parseLongOrNull(versionCode) ?: -1L
                        this.iconUrl = iconUrl
                        this.versionId = versionId
                        this.signatures = signature
                        this.developerId = developerId
                        this.developerName = developerName
                    }
                    ActivityLauncher.openAppDetail(context, appInfo)
                }
            } else if ("web" == authority) {
                val keyUrl = uri.getQueryParameter("url") ?: ""
                if (keyUrl.isNotEmpty()) {
                    WebViewLauncher.openAryaUrl(context, keyUrl)
                }
            }
        }
    }

    companion object
}
