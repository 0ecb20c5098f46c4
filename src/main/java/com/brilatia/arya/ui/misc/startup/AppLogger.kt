package com.brilatia.arya.ui.misc.startup

import android.util.Log
import com.a.a.a
import com.a.a.f
import com.a.a.h

object AppLogger {
    private val tag = AppLogger::class.java.simpleName

    fun initLogger() {
        val formatStrategy = h.azJ()
            .dT(false)
            .ne(0)
            .nf(5)
            .jR(tag)
            .azK()

        // The adapter overrides b to return false for every level and tag.
        f.a(object : a(formatStrategy) {
            override fun b(level: Int, tag: String?): Boolean = false
        })
    }

    /**
     * Writes straight to android Log, bypassing the f logger set up in initLogger.
     */
    fun logcat(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logDebug(message: String, vararg obj: Any?) {
        f.b(message, *obj)
    }

    fun logWithTag(tag: String, message: String, vararg obj: Any?) {
        f.jO(tag).b(message, *obj)
    }
}
