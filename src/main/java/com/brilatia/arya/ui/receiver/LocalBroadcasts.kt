/*
 * Thin wrappers that register, unregister and send through the LocalBroadcastManager for the given
 * context. Intents stay inside this app's process, and only receivers registered here receive
 * intents sent here.
 */
package com.brilatia.arya.ui.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object LocalBroadcasts {

    fun registerReceiver(mContext: Context,receiver: BroadcastReceiver, filter: IntentFilter) {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter)
    }

    fun unregisterReceiver(mContext: Context,receiver: BroadcastReceiver){
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver)
    }

    fun sendBroadcast(mContext: Context,intent:Intent){
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
    }
}
