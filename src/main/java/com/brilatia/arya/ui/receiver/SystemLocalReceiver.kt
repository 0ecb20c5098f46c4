package com.brilatia.arya.ui.receiver

import android.content.Context
import android.content.Intent
import com.brilatia.arya.ui.base.receiver.BaseReceiver
import com.brilatia.arya.ui.misc.startup.AppLogger

class SystemLocalReceiver {

    interface LocaleChangeListener{
        fun onLocaleChanged()
    }

    /**
     * Passes ACTION_LOCALE_CHANGED on to the listener.
     */
    class Receiver() : BaseReceiver() {

        private var listener: LocaleChangeListener? = null
        /**
         * While this is true, onReceive drops every intent before it looks at the action. A
         * receiver created without a listener keeps it true.
         */
        private var ignoreEvents = true

        constructor(listener: LocaleChangeListener) : this() {
            this.listener = listener
            ignoreEvents = false
        }


        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return

            val action = intent.action ?: return

            if (ignoreEvents) {
                return
            }

            when (action) {
                Intent.ACTION_LOCALE_CHANGED -> {
                    AppLogger.logWithTag(logTag, "--localChanged--")
                    listener?.onLocaleChanged()
                }
            }
        }

    }
}
