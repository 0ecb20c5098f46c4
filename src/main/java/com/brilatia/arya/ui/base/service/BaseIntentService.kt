/*
 * Intent service base that logs creation, each handled intent with its action, and destruction,
 * all tagged with the subclass's simple class name.
 */
package com.brilatia.arya.ui.base.service

import android.app.IntentService
import android.content.Intent
import com.brilatia.arya.ui.misc.startup.AppLogger

abstract class BaseIntentService(name: String) : IntentService(name) {

  protected val logTag: String by lazy { javaClass.simpleName }

  protected val self: BaseIntentService by lazy { this }

  override fun onCreate() {
    super.onCreate()
    AppLogger.logWithTag(logTag, "onCreate")
  }

  /**
   * Only logs; a null intent prints its action as null, and subclasses do their own work.
   */
  override fun onHandleIntent(intent: Intent?) {
    AppLogger.logWithTag(logTag, "onHandleIntent ${intent?.action}")
  }

  override fun onDestroy() {
    super.onDestroy()
    AppLogger.logWithTag(logTag, "onDestroy")
  }

}
