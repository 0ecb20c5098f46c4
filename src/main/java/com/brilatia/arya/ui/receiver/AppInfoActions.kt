/*
 * Passes an AppInfo between parts of the app over the local broadcast bus. The companion sends it
 * as a parcelable extra under a single action string; a registered AppInfoReceiver unpacks it and
 * hands it to its listener. Sender and receiver agree because both take the action from
 * getActionString. A receiver only sees sends made after register, until unregister.
 */
package com.brilatia.arya.ui.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brilatia.arya.ui.base.receiver.BaseReceiver
import com.brilatia.arya.utils.bean.AppInfo

class AppInfoActions {

    companion object AppInfoSender {
        /**
         * Built from the class's simple name on first use, for example "AppInfoActions.completed".
         */
        private val actionLazy:Lazy<String> = lazy{ AppInfoActions::class.java.simpleName + ".completed" }

        private fun getActionString():String{
            return actionLazy.value
        }

        fun sendAppInfo(mContext: Context,appInfo: AppInfo){
            val intent = Intent(getActionString())
            // The receiver reads the value back under the same key.
            intent.putExtra("params_appInfo",appInfo)
            LocalBroadcasts.sendBroadcast(mContext,intent)
        }
    }


    interface AppInfoListener{
        fun onAppInfo(appInfo:AppInfo)
    }

    class AppInfoReceiver(private val mContext:Context,private val listener:AppInfoListener) : BaseReceiver() {
        override fun onReceive(context:Context?, intent:Intent?) {
            if (intent==null){
                return
            }
            val action = intent.action ?:return

            // Intents without an AppInfo under this key are dropped before the action is checked.
            val appInfo = intent.getParcelableExtra<AppInfo>("params_appInfo") ?:return

            when(action){
                getActionString() -> {
                    listener.onAppInfo(appInfo)
                }
            }
        }

        override fun register() {
            IntentFilter().apply{
                addAction(getActionString())
            }.also {
                LocalBroadcasts.registerReceiver(mContext,this@AppInfoReceiver,it)
            }
        }

        override fun unregister() {
            LocalBroadcasts.unregisterReceiver(mContext,this@AppInfoReceiver)
        }
    }
}
