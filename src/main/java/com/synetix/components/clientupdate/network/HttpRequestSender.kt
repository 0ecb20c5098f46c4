/*
 * Process-wide singleton that turns an ApiRequest into an asynchronous OkHttp call and reports the
 * outcome to the request's listener on the main thread. sendRequest() validates the URL and
 * target. doRequest() builds a GET or POST request. buildCall() creates a fresh client and stores
 * the call, and enqueue() submits it through Firebase Performance's OkHttp wrapper. Callbacks on
 * OkHttp's thread read and parse the body, then postSuccess() or postError() hand the result to
 * the main Looper.
 */
package com.synetix.components.clientupdate.network

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.synetix.components.clientupdate.UpdateManager2
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Send Http Request
 */
class HttpRequestSender private constructor() {

    /**
     * Created on first use and bound to the main Looper, so listener callbacks run on the UI
     * thread whichever thread posts them.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    private val jsonMediaType: MediaType = MediaType.get("application/json; charset=utf-8")
    /**
     * Overwritten by each buildCall() and read by enqueue() and cancel(), so it refers only to the
     * most recent request.
     */
    private var call: Call? = null

    /**
     * A canceled call makes both callbacks below return silently, so the listener gets neither
     * success nor error.
     */
    fun cancel() {
        call?.apply {
            if (!this.isCanceled()) {
                this.cancel()
            }
        }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one instance is created.
         */
        private val singleton by lazy { HttpRequestSender() }
        fun getInstance(): HttpRequestSender = singleton
    }

    /**
     * Builds a new OkHttpClient per call with one-minute connect, read and write timeouts. It
     * always adds the gzip interceptor, adds the client-info interceptor only when clientInfo is
     * non-null, and logs headers only when UpdateManager2.isDebug() is true.
     */
    private fun buildCall(clientInfo: ClientInfo?, request: Request): Call? {
        val clientBuilder = OkHttpClient.Builder().apply {
            connectTimeout(1, TimeUnit.MINUTES)
            readTimeout(1, TimeUnit.MINUTES)
            writeTimeout(1, TimeUnit.MINUTES)

            addInterceptor(GzipRequestInterceptor())
            clientInfo?.run {
                addInterceptor(ClientInfoInterceptor(this))
            }
            if (UpdateManager2.isDebug()) {
                addInterceptor(HttpLoggingInterceptor().apply {
                    setLevel(HttpLoggingInterceptor.Level.HEADERS)
                })
            }
        }
        call = clientBuilder.build().newCall(request)
        return call
    }

    fun <ARG, RES> sendRequest(context: Context, req: ApiRequest<ARG, RES>) {
        if (TextUtils.isEmpty(req.getUrl())) {
            postError(context, req, "0x007", "url cannot be empty")
            return
        }
        val apiUrl = HttpUrl.parse(req.getUrl())
        if (apiUrl == null) {
            postError(context, req, Exception.ErrorTypeInstance.PARSE_URL, "parse url exception")
            return
        }
        if (req.getTarget() != ReqTarget.RequestTargetInstance.APKPURE) {
            postError(context, req, Exception.ErrorTypeInstance.ENQUEUE, "target parameter error")
        } else {
            doRequest(context, req)
        }
    }

    private fun <ARG, RES> doRequest(context: Context, req: ApiRequest<ARG, RES>) {
        val requestBuilder = Request.Builder().url(req.getUrl())
        when (req.getMethod()) {
            Method.HttpMethodInstance.GET -> {
                val request = requestBuilder.build()
                call = buildCall(req.getClientInfo(), request)
                enqueue(context, req)
            }
            Method.HttpMethodInstance.POST -> {
                val body = req.getBody()
                // The String is sent as is with the JSON media type, so callers must serialize it
                // first; bodies of other types are not attached.
                if (body is String) {
                    requestBuilder.post(RequestBody.create(jsonMediaType, body))
                }
                val request = requestBuilder.build()
                call = buildCall(req.getClientInfo(), request)
                enqueue(context, req)
            }
            else -> {
                // For example, a method code of 3 lands here and no request is built.
                postError(context, req, Exception.ErrorTypeInstance.METHOD, "method just only get or post")
            }
        }
    }

    private fun <ARG, RES> enqueue(context: Context, req: ApiRequest<ARG, RES>) {
        call?.apply {
            // The Firebase wrapper enqueues the call so it is traced; both callbacks run on an
            // OkHttp worker thread, not the main thread.
            FirebasePerfOkHttpClient.enqueue(this, object : Callback {
                override fun onFailure(call: Call, e: IOException) {

                    // A failure that follows cancel() is swallowed; any other failure posts a
                    // single NETWORK error.
                    if (!call.isCanceled()) {
                        postError(context, req, Exception.ErrorTypeInstance.NETWORK, "network connect error")
                        call.cancel()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    if (call.isCanceled()) {
                        return
                    }

                    // Any status outside 200–299, such as 404 or 500, gets the same NETWORK code
                    // and message as a connection failure.
                    if (!response.isSuccessful()) {
                        postError(context, req, Exception.ErrorTypeInstance.NETWORK, "network connect error")
                        call.cancel()
                        return
                    }

                    // string() reads the whole body on this background thread; if the body is
                    // null, nothing is posted, neither success nor error.
                    val body = response.body()
                    val json = body?.string()
                    json?.let {
                        val apiResponse = req.parseResponse(it)
                        // RES is erased at runtime, so this cast is not checked here and the
                        // ApiResponse object reaches the listener as it is.
                        postSuccess(context, req, apiResponse as RES)
                        call.cancel()
                    }
                }
            })
        }
    }

    private fun <ARG, RES> postSuccess(context: Context, req: ApiRequest<ARG, RES>, data: RES) {
        // The listener is reached only when the context is an Activity; for any other Context,
        // such as an Application, it is never called.
        if (context is Activity) {
            if (WeakReference(context).get() != null) {
                getHandler().post {
                    req.getListener()?.onSuccess(data)
                }
            }
        }
    }

    /**
     * Uses the same Activity-only gate and main-thread delivery as postSuccess; the code is one of
     * the Exception constants or "0x007".
     */
    private fun <ARG, RES> postError(context: Context, req: ApiRequest<ARG, RES>, code: String, message: String) {
        if (context is Activity) {
            if (WeakReference(context).get() != null) {
                getHandler().post {
                    req.getListener()?.let { it.onError(code, message) }
                }
            }
        }
    }

    private fun getHandler(): Handler {
        return mainHandler
    }

}
