/*
 * Lists the fragment screens that analytics tells apart, each paired with the string resource for
 * its screen name. It sits beside the activity list, and both define their own Unknown, Search and
 * Setting entries, so the enum type decides which screen a value means.
 */
package com.brilatia.arya.ui.misc.analytics

import com.brilatia.arya.R

/**
 * screenNameRes holds a resource ID and must be resolved through Android resources before it is
 * shown or sent.
 */
enum class AnalyticsFragmentType(val screenNameRes: Int) {
  Unknown(R.string.analytic_screen_frag_unknown),
  Default(R.string.analytic_screen_frag_default),
  Featured(R.string.analytic_screen_frag_featured),
  Category(R.string.analytic_screen_frag_category),
  Recommend(R.string.analytic_screen_frag_recommend),
  HotGame(R.string.analytic_screen_frag_hot_game),
  HotApp(R.string.analytic_screen_frag_hot_app),
  AppHistoryVersion(R.string.analytic_screen_frag_app_app_history_version),
  AppsUpdate(R.string.analytic_screen_frag_apps_update),
  Download(R.string.analytic_screen_frag_download),
  InstalledApp(R.string.analytic_screen_frag_installed_app),
  ApkXApkManager(R.string.analytic_screen_frag_apk_xApk_manager),
  AppDeveloperMore(R.string.analytic_screen_frag_app_developer_more),
  AppSimilarMore(R.string.analytic_screen_frag_app_similar_more),
  Search(R.string.analytic_screen_frag_app_search),
  Setting(R.string.analytic_screen_frag_setting),
  Text(R.string.analytic_screen_frag_text),
}
