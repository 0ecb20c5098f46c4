/*
 * Runs a Runnable on the main thread: inline when the caller is already there, otherwise posted to
 * a lazily created main-looper Handler, so it runs later.
 */
package com.brilatia.arya.utils.thread

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    val instance get() = this
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    val isMainThread: Boolean
        get() = Looper.getMainLooper().thread.id == Thread.currentThread().id

    fun runOnMainThread(runnable: Runnable) {
        if (isMainThread) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
