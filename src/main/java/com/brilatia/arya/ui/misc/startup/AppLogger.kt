package com.brilatia.arya.ui.misc.startup

import android.util.Log
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

object AppLogger {
    private val tag = AppLogger::class.java.simpleName

    fun initLogger() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(0)
            .methodOffset(5)
            .tag(tag)
            .build()

        // The adapter overrides isLoggable to return false for every level and tag.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean = false
        })
    }

    /**
     * Writes straight to android Log, bypassing the Logger set up in initLogger.
     */
    fun logcat(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logDebug(message: String, vararg obj: Any?) {
        Logger.d(message, *obj)
    }

    fun logWithTag(tag: String, message: String, vararg obj: Any?) {
        Logger.t(tag).d(message, *obj)
    }

    fun logMessage(tag: String, obj: Any) {
        Logger.t(tag).d(obj)
    }
}
