/*
 * Carries the anti-spider result from the HTTP callback to UI code through LocalBroadcastManager.
 * Senders call the static send. A receiver instance is passed to register, given a TokenListener,
 * and later passed to unregister. Every instance registered at that moment receives each result.
 */
package com.synetix.components.appmarket.spider.token

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Receives the outcome of an anti-spider challenge as a local broadcast: the token list ("name=value"
 * cookies) on success, no list on failure.
 */
class TokenManager : BroadcastReceiver() {

    /**
     * Null until set. A result that arrives before then is dropped.
     */
    private var tokenListener: TokenListener? = null

    fun setTokenListener(tokenListener: TokenListener) {
        this.tokenListener = tokenListener
    }

    override fun onReceive(context: Context, intent: Intent) {
        val tokenList = intent.getStringArrayListExtra(EXTRA_TOKEN_LIST)
        // A missing extra, which is what a null list produces, is reported as onFailure.
        if (tokenList != null) tokenListener?.onResult(tokenList) else tokenListener?.onFailure()
    }

    interface TokenListener {
        fun onResult(tokenList: ArrayList<String>)
        fun onFailure()
    }

    companion object {
        private const val ACTION_TOKEN = "com.synetix.components.appmarket.spider.TOKEN"
        private const val EXTRA_TOKEN_LIST = "token_list"

        fun register(context: Context, tokenManager: TokenManager) {
            LocalBroadcastManager.getInstance(context).registerReceiver(tokenManager, IntentFilter(ACTION_TOKEN))
        }

        fun unregister(context: Context, tokenManager: TokenManager) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(tokenManager)
        }

        /**
         * Hands the challenge result to every registered TokenManager; a null list is a failure.
         */
        fun send(context: Context, tokenList: ArrayList<String>?) {
            // Delivery stays inside the process. LocalBroadcastManager queues it for the main
            // thread, so listeners run there.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(ACTION_TOKEN).putStringArrayListExtra(EXTRA_TOKEN_LIST, tokenList))
        }
    }
}
