/*
 * Sends and receives a one-shot "install completed" signal. sendComplete broadcasts an intent
 * carrying a shared action through LocalBroadcasts, and each registered CompleteReceiver passes a
 * matching intent on to its CompleteListener. A receiver only hears the signal between register
 * and unregister, and both calls use the context it was built with.
 */
package com.brilatia.arya.ui.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brilatia.arya.ui.base.receiver.BaseReceiver

class InstallCompleteReceivers {
    interface CompleteListener {
        fun onComplete()
    }

    class CompleteReceiver(private val mContext: Context, private val listener: CompleteListener) : BaseReceiver() {
        override fun register() {
            LocalBroadcasts.registerReceiver(mContext, this, IntentFilter().apply {
                addAction(actionName)
            })
        }

        override fun unregister() {
            LocalBroadcasts.unregisterReceiver(mContext, this)
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // Intents with any other action are ignored.
                actionName -> listener.onComplete()
            }
        }

    }

    companion object {
        // Action shared by the sender and the receivers
        private val actionName: String by lazy {
            // Evaluates to "InstallCompleteReceivers.completed" and is computed once, on first
            // use.
            InstallCompleteReceivers::class.java.simpleName + ".completed"
        }

        fun sendComplete(mContext: Context) {
            LocalBroadcasts.sendBroadcast(mContext, Intent(actionName))
        }
    }
}
