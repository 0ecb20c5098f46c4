/*
 * Describes one HTTP call: URL, method code, target code, optional client info, optional body and
 * optional listener, all fixed at construction. It is built directly or through ApiRequestBuilder.
 * send() hands it to the shared HttpRequestSender, which validates it and runs the call. On a
 * response the sender calls parseResponse() on OkHttp's thread and passes the result to the
 * listener. ARG is the body type and RES the type the listener receives.
 */
package com.synetix.components.clientupdate.network

import android.content.Context
import com.apkfuns.logutils.LogUtils
import com.synetix.components.clientupdate.network.model.ApiResponse

/**
 * The request of network
 */
open class ApiRequest <ARG, RES> {

    private val url: String
    /**
     * Matched against Method.GET and Method.POST by the sender; any other value ends in a METHOD
     * error and no call.
     */
    private val method: Int
    /**
     * Must equal ReqTarget.APKPURE, or the sender reports ENQUEUE and sends nothing.
     */
    private val target: Int
    /**
     * When non-null, the sender adds a ClientInfoInterceptor built from it to this request's
     * client.
     */
    private val clientInfo: ClientInfo?
    private val body: ARG?
    private val listener: ResultCallback<RES>?

    fun getUrl(): String {
        return url
    }

    fun getMethod(): Int {
        return method
    }

    fun getTarget(): Int {
        return target
    }

    fun getClientInfo(): ClientInfo? {
        return clientInfo
    }

    fun getBody(): ARG? {
        return body
    }

    fun getListener(): ResultCallback<RES>? {
        return listener
    }

    constructor(url: String, method: Int, target: Int, clientInfo: ClientInfo?, body: ARG?, listener: ResultCallback<RES>?) {
        this.url = url
        this.method = method
        this.target = target
        this.clientInfo = clientInfo
        this.body = body
        this.listener = listener
    }

    constructor(builder: ApiRequestBuilder<ARG, RES>) : this(builder.getUrl(), builder.getMethod(), builder.getTarget(), builder.getClientInfo(), builder.getBody(), builder.getListener())

    /**
     * Logs the raw JSON through LogUtils, then leaves decoding to ApiResponse.fromJson.
     */
    fun parseResponse(json: String): ApiResponse {
        LogUtils.json(json)
        return ApiResponse.fromJson(json)

    }

    /**
     * Goes through the process-wide sender, whose cancel() reaches only the most recently built
     * call.
     */
    fun send(context: Context) {
        HttpRequestSender.getInstance().sendRequest(context, this)
    }

    class ApiRequestBuilder<ARG, RES> {

        /**
         * Left empty, the sender rejects the request with code "0x007".
         */
        private var url = ""
        private var method = Method.HttpMethodInstance.GET
        private var target = ReqTarget.RequestTargetInstance.APKPURE
        private var body: ARG? = null
        private var clientInfo: ClientInfo? = null
        private var listener: ResultCallback<RES>? = null

        fun getUrl(): String {
            return url
        }

        fun getMethod(): Int {
            return method
        }

        fun getTarget(): Int {
            return target
        }

        fun getClientInfo(): ClientInfo? {
            return clientInfo
        }

        fun getBody(): ARG? {
            return body
        }

        fun getListener(): ResultCallback<RES>? {
            return listener
        }

        fun setUrl(url: String): ApiRequestBuilder<ARG, RES> {
            this.url = url
            return this
        }


        /**
         * The sender attaches a body to a POST only when it is a String, sent as JSON.
         */
        fun setBody(body: ARG): ApiRequestBuilder<ARG, RES> {
            this.body = body
            return this
        }

        fun setClientInfo(clientInfo: ClientInfo?): ApiRequestBuilder<ARG, RES> {
            this.clientInfo = clientInfo
            return this
        }

        fun setListener(listener: ResultCallback<RES>): ApiRequestBuilder<ARG, RES> {
            this.listener = listener
            return this
        }

        fun build(): ApiRequest<ARG, RES> {
            return ApiRequest(this)
        }

    }
}
