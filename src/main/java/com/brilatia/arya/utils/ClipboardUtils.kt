/*
 * Wraps the system clipboard behind a lazily created singleton. The first getInstance call builds
 * the object from App.mContext, and its init block stores the ClipboardManager in a companion
 * field that copy then uses. Creation uses double-checked locking on the class, so concurrent
 * first calls build one instance.
 */
package com.brilatia.arya.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.brilatia.arya.app.App

class ClipboardUtils private constructor(
    private val context: Context
) {

    companion object {
        private var instance: ClipboardUtils? = null

        private var clipboardManager: ClipboardManager? = null

        val getInstance: ClipboardUtils
            get() {
                if (instance == null) {
                    synchronized(ClipboardUtils::class.java) {
                        if (instance == null) {
                            instance = ClipboardUtils(App.mContext)
                        }
                    }
                }

                return instance!!
            }
    }

    init {
        val service = this.context.getSystemService(Context.CLIPBOARD_SERVICE)
        if (service is ClipboardManager) {
            clipboardManager = service
        }
    }

    fun copy(copyText: CharSequence) {
        try {
            val clipData = ClipData.newPlainText("simple text", copyText)
            // If the service lookup did not yield a ClipboardManager, the field stays null and
            // copy does nothing; exceptions are printed and swallowed.
            clipboardManager?.setPrimaryClip(clipData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
