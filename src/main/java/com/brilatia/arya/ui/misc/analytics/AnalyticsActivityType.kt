/*
 * Lists the activity screens that analytics tells apart, each paired with the string resource for
 * that screen's name; the enum only pairs entries with resources and has no logic of its own.
 */
package com.brilatia.arya.ui.misc.analytics

import com.brilatia.arya.R

/**
 * screenNameRes is an Android string resource ID, not text, so it must be resolved through
 * Resources before it reads as a name.
 */
enum class AnalyticsActivityType(val screenNameRes: Int) {
  Unknown(R.string.analytic_screen_act_unknown),
  Splash(R.string.analytic_screen_act_splash),
  SplashSwift(R.string.analytic_screen_act_splash_swift),
  Main(R.string.analytic_screen_act_main),
  AppDetail(R.string.analytic_screen_act_app_detail),
  CommonSingle(R.string.analytic_screen_act_common_single),
  CommonMulti(R.string.analytic_screen_act_common_multi),
  PictureBrowse(R.string.analytic_screen_act_picture_browse),
  Search(R.string.analytic_screen_act_search),
  WebView(R.string.analytic_screen_act_webview),
  Setting(R.string.analytic_screen_act_setting),
}
