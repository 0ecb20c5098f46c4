/*
 * Answers an anti-spider challenge by registering a new TokenManager with the context and then
 * starting AntiSpiderClient on the challenge URL with the stored UiOptions. The manager's listener
 * forwards either the token list or a failure to the caller's callback and then unregisters the
 * manager.
 */
package com.synetix.components.appmarket.spider

import android.content.Context
import com.synetix.components.appmarket.core.misc.AntiSpiderHandler
import com.synetix.components.appmarket.core.misc.ResultCallback
import com.synetix.components.appmarket.spider.client.AntiSpiderClient
import com.synetix.components.appmarket.spider.token.TokenManager

/**
 * Anti spider.
 */
class AntiSpiderTask : AntiSpiderHandler() {

    /**
     * Show uiOptions.
     */
    private var uiOptions: UiOptions? = null

    /**
     * Set ui options.
     *
     * @param uiOptions
     */
    fun setUiOptions(uiOptions: UiOptions) {
        // Read when handle starts a request; if it was never set, null is passed on.
        this.uiOptions = uiOptions
    }

    override fun handle(
        mContext: Context,
        antiSpiderUrl: String, userAgent: String,
        antiSpiderResult: ResultCallback
    ) {
        val tokenManager = TokenManager()

        tokenManager.setTokenListener(object : TokenManager.TokenListener {
            override fun onResult(tokenList: ArrayList<String>) {
                antiSpiderResult.onResult(tokenList)
                TokenManager.unregister(mContext, tokenManager)
            }

            override fun onFailure() {
                antiSpiderResult.onFailure()
                TokenManager.unregister(mContext, tokenManager)
            }
        })

        TokenManager.register(mContext, tokenManager)
        AntiSpiderClient.request(mContext, antiSpiderUrl, userAgent, uiOptions)
    }

}
