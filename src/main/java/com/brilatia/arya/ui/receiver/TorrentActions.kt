/*
 * Reports the start, success and failure of a torrent asset download over the local broadcast bus.
 * Each send method serializes the AppDigest with appDigestToJson and puts it under the same extra
 * key, each with its own action string. TorrentReceiver registers for all three actions and parses
 * the JSON back with AppJsonParser. It then gives its listener a TorrentAssetStatusEvent whose
 * status matches the action. Register must come before the sends it should see.
 */
package com.brilatia.arya.ui.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.synetix.components.appmarket.core.model.AppDigest
import com.brilatia.arya.app.appDigestToJson
import com.brilatia.arya.ui.base.receiver.BaseReceiver
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.utils.json.AppJsonParser

class TorrentActions {

    companion object TorrentSender {
        /**
         * Each action is the class's simple name plus a suffix, for example
         * "TorrentActions.success", and each is built on first use.
         */
        private val successActionLazy: Lazy<String> = lazy { TorrentActions::class.java.simpleName + ".success" }
        private val failedActionLazy: Lazy<String> = lazy { TorrentActions::class.java.simpleName + ".failed" }

        private val startActionLazy: Lazy<String> = lazy { TorrentActions::class.java.simpleName + ".start" }

        private fun getStartAction():String = startActionLazy.value
        private fun getSuccessAction():String = successActionLazy.value
        private fun getFailedAction():String = failedActionLazy.value

        /**
         * sendStart, sendSuccess and sendFailed differ only in their action; this extra key must
         * match the one TorrentReceiver reads.
         */
        fun sendStart(mContext: Context, appDigest: AppDigest){
            val intent = Intent(getStartAction())
            intent.putExtra("params_download_request",appDigestToJson(appDigest))
            LocalBroadcasts.sendBroadcast(mContext,intent)
        }

        fun sendSuccess(mContext: Context, appDigest: AppDigest) {
            val intent = Intent(getSuccessAction())
            intent.putExtra("params_download_request", appDigestToJson(appDigest))
            LocalBroadcasts.sendBroadcast(mContext, intent)
        }

        fun sendFailed(mContext: Context, appDigest: AppDigest) {
            val intent = Intent(getFailedAction())
            intent.putExtra("params_download_request", appDigestToJson(appDigest))
            LocalBroadcasts.sendBroadcast(mContext, intent)
        }
    }

    interface TorrentStatusListener{
        fun onTorrentStatus(event: TorrentAssetStatusEvent)
    }

    class TorrentReceiver(private val mContext: Context, private val listener: TorrentStatusListener): BaseReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action ?: return

            // A missing extra, or one that parses to null, ends handling before the action is
            // checked, so the listener gets no event.
            val appDigest:AppDigest = intent.getStringExtra("params_download_request")?.let {
                AppJsonParser.parseAppBean(it)
            }?: return

            when (action) {
                getStartAction() -> {
                    listener.onTorrentStatus(TorrentAssetStatusEvent(TorrentAssetStatusEvent.Status.Start,appDigest))
                }
                getSuccessAction() -> {
                    listener.onTorrentStatus(TorrentAssetStatusEvent(TorrentAssetStatusEvent.Status.Success,appDigest))
                }
                getFailedAction() -> {
                    listener.onTorrentStatus(TorrentAssetStatusEvent(TorrentAssetStatusEvent.Status.FAILED,appDigest))
                }

            }
        }

        /**
         * All three actions share one filter, so a single registration receives the start, success
         * and failure broadcasts for every digest.
         */
        override fun register(){
            IntentFilter().apply{
                addAction(getStartAction())
                addAction(getSuccessAction())
                addAction(getFailedAction())
            }.also {
                LocalBroadcasts.registerReceiver(mContext,this@TorrentReceiver,it)
            }
        }

        /**
         * Pairs with register; it must receive the same context-bound manager, which
         * LocalBroadcasts gets from mContext.
         */
        override fun unregister(){
            LocalBroadcasts.unregisterReceiver(mContext,this@TorrentReceiver)
        }

    }
}
