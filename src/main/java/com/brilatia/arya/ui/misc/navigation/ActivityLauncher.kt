/*
 * Starts each screen of the app from a Context. Most methods fill a FragmentSingleConfigBean with
 * a title, an optional parameter string, the fragment class and, for CMS pages, a page type, then
 * start CommonSingleActivity with it. The other methods delegate to the target activity's
 * createIntent. Every launch goes through startActivity, and openAppDetail is the only caller here
 * that builds an options bundle.
 */
package com.brilatia.arya.ui.misc.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.core.model.Developer
import com.brilatia.arya.R
import com.brilatia.arya.app.appDigestToJson
import com.brilatia.arya.app.infoToJson
import com.brilatia.arya.ui.activity.AppDetailActivity
import com.brilatia.arya.ui.activity.CommonSingleActivity
import com.brilatia.arya.ui.activity.PictureBrowseActivity
import com.brilatia.arya.ui.activity.SearchActivity
import com.brilatia.arya.ui.activity.SettingActivity
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.misc.ShareIconHolder
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.fragment.CmsFragment
import com.brilatia.arya.ui.fragment.InfoTextFragment
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType
import com.brilatia.arya.ui.fragment.debug_frag.CrashLogFragment
import com.brilatia.arya.ui.fragment.debug_frag.CrashLogListFragment
import com.brilatia.arya.ui.fragment.debug_frag.DebugFragment
import com.brilatia.arya.ui.misc.ActivityStackManager
import com.brilatia.arya.ui.activity.bean.PictureSelectConfigBean
import java.io.File

/**
 * Starts the app's activities.
 * Each method accepts a Context and data, creates the appropriate Intent, and starts the activity.
 */
object ActivityLauncher {
    /**
     * Returns the object itself, which gives callers an instance-style handle to the same
     * singleton.
     */
    val instance get() = this

    fun startActivity(mContext: Context, intent: Intent, options: Bundle? = null) {
        // A null bundle takes the plain startActivity overload, so launches without options pass
        // nothing extra.
        if (options != null) {
            mContext.startActivity(intent, options)
        } else {
            mContext.startActivity(intent)
        }
    }

    fun openAppDetail(mContext: Context, simpleAppInfo: SimpleAppInfo, shareHolder: ShareIconHolder? = null) {
        // Options exist only when a share holder is given and ActivityStackManager reports a top
        // activity. If either is missing, the detail page opens without a shared-element
        // transition. The options are built from the top activity, not from mContext.
        val options: Bundle? = if (shareHolder != null) {
            val topActivity = ActivityStackManager.getInstance().getTopActivity()
            topActivity?.let {
                AppDetailActivity.createTransitionOptions(it, shareHolder).toBundle()
            }
        } else null
        startActivity(mContext, AppDetailActivity.createIntent(mContext, simpleAppInfo), options)
    }

    fun openDeveloperApps(mContext: Context, simpleAppInfo: SimpleAppInfo) {
        val tabTitle = mContext.getString(R.string.recommend_developer)
        // The developer is sent as JSON built from the developer name and id in simpleAppInfo, for
        // the DeveloperAppList CMS page.
        val singleConfigBean = FragmentSingleConfigBean.Builder()
            .setTitle(tabTitle)
            .setFragParamsData(
                infoToJson(
                    Developer(
                        simpleAppInfo.developerName,
                        simpleAppInfo.developerId
                    )
                )
            )
            .setClazz(CmsFragment::class.java)
            .setCmsPageUrlType(CmsPageUrlType.DeveloperAppList)
            .build()
        startActivity(mContext, CommonSingleActivity.createIntent(mContext, singleConfigBean))
    }

    fun openSimilarApps(mContext: Context, simpleAppInfo: SimpleAppInfo) {
        val tabTitle = mContext.getString(R.string.recommend_similar)
        // Unlike the developer page, this page takes the raw package name as its parameter, not
        // JSON.
        val singleConfigBean = FragmentSingleConfigBean.Builder()
            .setTitle(tabTitle)
            .setFragParamsData(simpleAppInfo.packageName)
            .setClazz(CmsFragment::class.java)
            .setCmsPageUrlType(CmsPageUrlType.SimilarAppList)
            .build()
        startActivity(mContext, CommonSingleActivity.createIntent(mContext, singleConfigBean))
    }

    fun openSettings(mContext: Context) {
        startActivity(mContext, SettingActivity.createIntent(mContext))
    }

    fun openPictureBrowse(mContext: Context, pictureSelectConfigBean: PictureSelectConfigBean) {
        startActivity(mContext, PictureBrowseActivity.createIntent(mContext, pictureSelectConfigBean))
    }

    /**
     * The caller's title and info text go straight to InfoTextFragment, and no CMS page type is
     * set.
     */
    fun openCommonPage(mContext: Context, title: String, info: String) {
        val singleConfigBean = FragmentSingleConfigBean.Builder()
            .setTitle(title)
            .setFragParamsData(info)
            .setClazz(InfoTextFragment::class.java)
            .build()
        startActivity(mContext, CommonSingleActivity.createIntent(mContext, singleConfigBean))
    }

    fun openHistoryVersions(mContext: Context, appDigest: AppDigest) {
        val tabTitle = mContext.getString(R.string.history_version)
        // The app digest is passed as JSON for the AppHistoryVersion CMS page.
        val singleConfigBean = FragmentSingleConfigBean.Builder()
            .setTitle(tabTitle)
            .setFragParamsData(appDigestToJson(appDigest))
            .setClazz(CmsFragment::class.java)
            .setCmsPageUrlType(CmsPageUrlType.AppHistoryVersion)
            .build()
        startActivity(mContext, CommonSingleActivity.createIntent(mContext, singleConfigBean))
    }

    /**
     * The debug panel takes no fragment parameter.
     */
    fun openDebug(mContext: Context) {
        val singleConfigBean = FragmentSingleConfigBean.Builder()
            .setTitle(mContext.getString(R.string.debug))
            .setClazz(DebugFragment::class.java)
            .build()
        startActivity(mContext, CommonSingleActivity.createIntent(mContext, singleConfigBean))
    }

    fun openDebugLogInfo(mContext: Context) {
        val tabTitle = mContext.getString(R.string.debug_log_info)
        // The list page takes no parameter. openLogFile reuses the same title string when it shows
        // a single log.
        val singleConfigBean = FragmentSingleConfigBean.Builder()
            .setTitle(tabTitle)
            .setClazz(CrashLogListFragment::class.java)
            .build()
        startActivity(mContext, CommonSingleActivity.createIntent(mContext, singleConfigBean))
    }

    fun openLogFile(mContext: Context, logFile: File) {
        val tabTitle = mContext.getString(R.string.debug_log_info)
        // The file is passed by its absolute path, so CrashLogFragment receives a path string
        // rather than the File.
        val singleConfigBean = FragmentSingleConfigBean.Builder()
            .setTitle(tabTitle)
            .setFragParamsData(logFile.absolutePath)
            .setClazz(CrashLogFragment::class.java)
            .build()
        startActivity(mContext, CommonSingleActivity.createIntent(mContext, singleConfigBean))
    }

    fun openSearch(mContext: Context) {
        startActivity(mContext, SearchActivity.createIntent(mContext))
    }
}
