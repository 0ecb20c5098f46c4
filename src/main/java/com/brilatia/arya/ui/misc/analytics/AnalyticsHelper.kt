/*
 * Sends app analytics events to Firebase Analytics: screen views for activities and fragments,
 * install results and download starts. Each public log method builds a flat string map and passes
 * it to logEvent, which turns it into a Bundle and sends it through the default FirebaseApp set up
 * by initFirebase. Screen names come from a string resource on the type that getActivityType or
 * getFragmentType picks by a runtime type check. The only shared state is the debug flag, which
 * controls whether sent parameters are also written to AppLogger.
 */
package com.brilatia.arya.ui.misc.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.brilatia.arya.R
import com.brilatia.arya.app.App
import com.brilatia.arya.app.UrlBuilder
import com.brilatia.arya.ui.activity.AppDetailActivity
import com.brilatia.arya.ui.activity.CommonMultiActivity
import com.brilatia.arya.ui.activity.CommonSingleActivity
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.activity.PictureBrowseActivity
import com.brilatia.arya.ui.activity.SearchActivity
import com.brilatia.arya.ui.activity.SettingActivity
import com.brilatia.arya.ui.activity.SplashActivity
import com.brilatia.arya.ui.activity.SplashSwiftActivity
import com.brilatia.arya.ui.activity.WebViewActivity
import com.brilatia.arya.ui.fragment.CmsFragment
import com.brilatia.arya.ui.fragment.DefaultFragment
import com.brilatia.arya.ui.fragment.DownloadTaskFragment
import com.brilatia.arya.ui.fragment.InfoTextFragment
import com.brilatia.arya.ui.fragment.InsideWebFragment
import com.brilatia.arya.ui.fragment.InstallPackageFragment
import com.brilatia.arya.ui.fragment.InstalledAppFragment
import com.brilatia.arya.ui.fragment.PreferenceSettingsFragment
import com.brilatia.arya.ui.fragment.UpdateFragment
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType
import com.brilatia.arya.ui.misc.download.DownloadTaskBundle
import com.brilatia.arya.ui.misc.startup.AppLogger
import com.brilatia.components.installer.model.InstallTask
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object AnalyticsHelper {
    /**
     * Returns the object itself, so callers can use either AnalyticsHelper or
     * AnalyticsHelper.instance.
     */
    val instance get() = this

    /**
     * Read only in logEvent, and only after the Firebase call returns without throwing.
     */
    private var debugEnabled: Boolean = false

    fun setDebugEnabled(enable: Boolean) {
        debugEnabled = enable
    }

    fun initFirebase(context: Application) {
        val projectId = context.getString(R.string.firebase_project_id)
        val apiKey = context.getString(R.string.firebase_api_key)
        val applicationId = context.getString(R.string.firebase_app_id_release)

        // With an empty application id no FirebaseApp is set up here, so later events depend on
        // one being initialized elsewhere.
        if (applicationId.isNotEmpty()) {
            val firebaseOptions = FirebaseOptions.Builder()
                .setProjectId(projectId)
                .setApplicationId(applicationId)
                .setApiKey(apiKey)
                .build()
            // The default FirebaseApp, the one Firebase.analytics sends the events through.
            FirebaseApp.initializeApp(context, firebaseOptions)
        }
    }

    /**
     * Every value is put as a String, so numbers reach Firebase as text. Any exception is caught
     * and printed, so analytics can't crash the caller, but the event is then lost and the debug
     * log is skipped.
     */
    private fun logEvent(eventName: String, parameters: Map<String, String>) {
        try {
            val params = Bundle().apply {
                parameters.forEach { (key, value) ->
                    putString(key, value)
                }
            }
            Firebase.analytics.logEvent(eventName, params)
            if (debugEnabled) {
                AppLogger.logDebug("FirebaseLog", "${parameters}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs a screen view for an activity alone; the parent fields are sent as empty strings so
     * this event has the same keys as fragment screen views.
     */
    fun logScreenView(
        activity: Activity,
        screenSource: String? = null
    ) {

        val analyticsActivityType = getActivityType(activity)
        val parentScreenClass = activity::class.java.simpleName
        val parentScreenName = activity.getString(analyticsActivityType.screenNameRes)
        val params = mutableMapOf(
            FirebaseAnalytics.Param.SCREEN_NAME to parentScreenName,
            FirebaseAnalytics.Param.SCREEN_CLASS to parentScreenClass,
            "parent_screen_name" to "",
            "parent_screen_class" to ""
        )
        // Null and empty sources are both left out, so the key is absent rather than blank.
        if (!screenSource.isNullOrEmpty()) {
            params.put("screen_source", screenSource)
        }
        logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    /**
     * The fragment becomes the screen and its host activity the parent. For example, an
     * UpdateFragment inside MainActivity sends screen_class "UpdateFragment" and
     * parent_screen_class "MainActivity", with the names taken from the AppsUpdate and Main
     * resources.
     */
    fun logFragmentScreenView(
        activity: Activity,
        fragment: Fragment,
        screenSource: String? = null
    ) {
        val analyticsActivityType = getActivityType(activity)
        val parentScreenClass = activity::class.java.simpleName
        val parentScreenName = activity.getString(analyticsActivityType.screenNameRes)

        val analyticsFragmentType = getFragmentType(fragment)
        val currentScreenClass = fragment::class.java.simpleName
        val currentScreenName = fragment.getString(analyticsFragmentType.screenNameRes)

        val params = mutableMapOf(
            FirebaseAnalytics.Param.SCREEN_NAME to currentScreenName,
            FirebaseAnalytics.Param.SCREEN_CLASS to currentScreenClass,
            "parent_screen_name" to parentScreenName,
            "parent_screen_class" to parentScreenClass
        )
        if (!screenSource.isNullOrEmpty()) {
            params["screen_source"] = screenSource
        }
        logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }


    /**
     * Null package name, version name or type are left out of the map, while version_code is
     * always sent. The event name is a string resource chosen by the outcome.
     */
    fun logInstallResult(isSuccess: Boolean, task: InstallTask) {
        val params = mutableMapOf<String, String>()
        task.packageName?.let { params["package_name"] = it }
        task.versionName?.let { params["version_name"] = it }
        task.type?.let { params["type"] = it }
        params["version_code"] = "${task.versionCode}"

        val key = if (isSuccess) R.string.analytic_install_success else R.string.analytic_install_failed
        logEvent(App.getString(key), params)
    }

    /**
     * All four keys are always set; the label is read from appTaskInfo, the rest from appDigest.
     */
    fun logDownload(downloadParams: DownloadTaskBundle) {
        val params = mutableMapOf<String, String>()
        downloadParams.appDigest.apply {
            params["package_name"] = packageName
            params["version_code"] = "${versionCode}"
            params["label"] = downloadParams.appTaskInfo.label
            params["version_id"] = versionId
        }

        val key = R.string.analytic_download
        logEvent(App.getString(key), params)
    }

    /**
     * A `when` with `is` checks takes the first branch that matches, so for activity classes that
     * inherit from one another the order of these branches decides the result. Anything not listed
     * maps to Unknown.
     */
    private fun getActivityType(activity: Activity): AnalyticsActivityType {
        return when (activity) {
            is SplashActivity -> AnalyticsActivityType.Splash
            is SplashSwiftActivity -> AnalyticsActivityType.SplashSwift
            is MainActivity -> AnalyticsActivityType.Main
            is AppDetailActivity -> AnalyticsActivityType.AppDetail
            is CommonSingleActivity -> AnalyticsActivityType.CommonSingle
            is CommonMultiActivity -> AnalyticsActivityType.CommonMulti
            is PictureBrowseActivity -> AnalyticsActivityType.PictureBrowse
            is SearchActivity -> AnalyticsActivityType.Search
            is SettingActivity -> AnalyticsActivityType.Setting
            is WebViewActivity -> AnalyticsActivityType.WebView
            else -> AnalyticsActivityType.Unknown
        }
    }

    /**
     * InsideWebFragment and CmsFragment have no single type; their screen is worked out from the
     * page they show.
     */
    private fun getFragmentType(fragment: Fragment): AnalyticsFragmentType {
        return when (fragment) {
            is InsideWebFragment -> getFeaturedFragmentType(fragment)
            is CmsFragment -> getCmsFragmentType(fragment)
            is UpdateFragment -> AnalyticsFragmentType.AppsUpdate
            is InstalledAppFragment -> AnalyticsFragmentType.InstalledApp
            is DefaultFragment -> AnalyticsFragmentType.Default
            is DownloadTaskFragment -> AnalyticsFragmentType.Download
            is InstallPackageFragment -> AnalyticsFragmentType.ApkXApkManager
            is PreferenceSettingsFragment -> AnalyticsFragmentType.Setting
            is InfoTextFragment -> AnalyticsFragmentType.Text
            else -> AnalyticsFragmentType.Unknown
        }
    }

    private fun getFeaturedFragmentType(fragment: InsideWebFragment): AnalyticsFragmentType {
        // The URL is compared by equality with each builder URL in turn, so a URL with any extra
        // path or query part falls to Unknown.
        val currentFragmentType = when (fragment.getUrl()) {
            UrlBuilder.getHomeUrl() -> {
                AnalyticsFragmentType.Featured
            }

            UrlBuilder.getFeaturedUrl() -> {
                AnalyticsFragmentType.Recommend
            }

            UrlBuilder.getCategoryUrl() -> {
                AnalyticsFragmentType.Category
            }

            else -> {
                AnalyticsFragmentType.Unknown
            }
        }
        return currentFragmentType
    }

    private fun getCmsFragmentType(fragment: CmsFragment): AnalyticsFragmentType {
        // A null singleConfig makes the subject null, which matches no branch and gives Unknown,
        // as do page types not listed.
        val currentFragmentType = when (fragment.singleConfig?.cmsPageUrlType) {
            CmsPageUrlType.HotApp -> {
                AnalyticsFragmentType.HotApp
            }

            CmsPageUrlType.HotGame -> {
                AnalyticsFragmentType.HotGame
            }

            CmsPageUrlType.AppHistoryVersion -> {
                AnalyticsFragmentType.AppHistoryVersion
            }

            CmsPageUrlType.DeveloperAppList -> {
                AnalyticsFragmentType.AppDeveloperMore
            }

            CmsPageUrlType.SimilarAppList -> {
                AnalyticsFragmentType.AppSimilarMore
            }

            CmsPageUrlType.SearchApp -> {
                AnalyticsFragmentType.Search
            }

            else -> {
                AnalyticsFragmentType.Unknown
            }
        }
        return currentFragmentType
    }
}
