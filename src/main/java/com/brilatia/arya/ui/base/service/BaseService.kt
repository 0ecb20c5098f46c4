/*
 * Started-service base that logs creation, each start command with its intent action, and
 * destruction, tagged with the subclass's simple class name.
 */
package com.brilatia.arya.ui.base.service

import android.app.Service
import android.content.Intent
import com.brilatia.arya.ui.misc.startup.AppLogger

abstract class BaseService : Service() {

  protected val logTag: String by lazy { javaClass.simpleName }

  protected val self: BaseService by lazy { this }

  override fun onCreate() {
    super.onCreate()
    AppLogger.logWithTag(logTag, "onCreate")
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    AppLogger.logWithTag(logTag, "onStartCommand ${intent?.action}")
    // The return value is the platform Service default, so a subclass needing another restart mode
    // must override and return its own.
    return super.onStartCommand(intent, flags, startId)
  }

  override fun onDestroy() {
    super.onDestroy()
    AppLogger.logWithTag(logTag, "onDestroy")
  }

}
