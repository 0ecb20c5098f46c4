/*
 * Each public method wraps a URL in a WebLinkBean, sets its flags and analytics source, and hands
 * the bean to openWebView. openWebView starts WebViewActivity through
 * ActivityLauncher.startActivity with no options bundle. The source strings come from resources,
 * except in openSettingUrl.
 */
package com.brilatia.arya.ui.misc.navigation

import android.content.Context
import com.brilatia.arya.R
import com.brilatia.arya.app.UrlBuilder
import com.brilatia.arya.ui.activity.WebViewActivity
import com.brilatia.arya.ui.activity.bean.WebLinkBean

/**
 * Opens web pages in [WebViewActivity], tagging each with its link source.
 */
object WebViewLauncher {

    private fun openWebView(mContext: Context, webLinkBean: WebLinkBean) {
        ActivityLauncher.startActivity(mContext, WebViewActivity.createIntent(mContext, webLinkBean))
    }

    /**
     * Every launcher here sets isRefresh. They differ in isCopy, isOpenBrowser and the analytics
     * source string.
     */
    fun openAryaUrl(mContext: Context, url: String) {
        val linkBean = WebLinkBean(url).apply {
            isRefresh = true
            linkSource = mContext.getString(R.string.analytic_h5_source_arya)
        }
        openWebView(mContext, linkBean)
    }

    /**
     * Only unknown-source links set isCopy; like the official safe page, they set isOpenBrowser.
     */
    fun openUnknownSourceUrl(mContext: Context, url: String) {
        val linkBean = WebLinkBean(url).apply {
            isCopy = true
            isOpenBrowser = true
            isRefresh = true
            linkSource = mContext.getString(R.string.analytic_h5_source_unknown)
        }
        openWebView(mContext, linkBean)
    }

    fun openOfficialSafeUrl(mContext: Context) {
        // The URL is not a parameter here: it always comes from UrlBuilder.getFAQUrl().
        val linkBean = WebLinkBean(UrlBuilder.getFAQUrl()).apply {
            isOpenBrowser = true
            isRefresh = true
            linkSource = mContext.getString(R.string.analytic_h5_source_official_safe)
        }
        openWebView(mContext, linkBean)
    }

    fun openReportUrl(mContext: Context, reportUrl: String) {
        // Sets the same flags as openAryaUrl; only the source string differs.
        val linkBean = WebLinkBean(reportUrl).apply {
            isRefresh = true
            linkSource = mContext.getString(R.string.analytic_h5_source_report)
        }
        openWebView(mContext, linkBean)
    }

    fun openSettingUrl(mContext: Context, settingUrl: String, linkSource: String) {
        val linkBean = WebLinkBean(settingUrl).apply {
            isRefresh = true
            // Inside apply, the bare name would resolve to the parameter, so this. is needed to
            // set the bean's property. The caller supplies the source string directly.
            this.linkSource = linkSource
        }
        openWebView(mContext, linkBean)
    }
}
