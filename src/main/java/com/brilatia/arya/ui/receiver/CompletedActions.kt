/*
 * Signals a bare completion event, with no extras, over the local broadcast bus. sendCompleted
 * broadcasts one fixed action, and each registered CompletedReceiver calls its listener's
 * onCompleted for it. The action is this class's simple name plus ".completed", computed once on
 * first use.
 */
package com.brilatia.arya.ui.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brilatia.arya.ui.base.receiver.BaseReceiver

class CompletedActions {

    companion object CompletedSender {
        private val completedAction: String by lazy { CompletedActions::class.java.simpleName + ".completed" }

        private fun getActionString(): String {
            return completedAction
        }

        fun sendCompleted(mContext: Context) {
            LocalBroadcasts.sendBroadcast(mContext, Intent(getActionString()))
        }
    }

    interface CompletedListener {
        fun onCompleted()
    }

    /**
     * Open for subclassing; because it registers only through LocalBroadcasts, broadcasts of the
     * same action sent through the system never reach it.
     */
    open class CompletedReceiver(private val mContext: Context, private val listener: CompletedListener) : BaseReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action ?: return

            when (action) {
                getActionString() -> {
                    listener.onCompleted()
                }
            }
        }

        override fun register() {
            IntentFilter().apply {
                addAction(getActionString())
            }.also {
                LocalBroadcasts.registerReceiver(mContext, this@CompletedReceiver, it)
            }
        }

        override fun unregister() {
            LocalBroadcasts.unregisterReceiver(mContext, this@CompletedReceiver)
        }
    }
}
