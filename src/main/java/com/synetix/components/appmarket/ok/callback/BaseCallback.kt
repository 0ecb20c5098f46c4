/*
 * Adapts Retrofit callbacks for ApiResponse-wrapped calls into two hooks, handleSuccess and
 * handleError, that subclasses implement. onResponse passes on a result only when the body's error
 * code is "SUCCESS" and the result is non-null; otherwise it builds an exception from the body's
 * error, from a parsed error body, or from the raw response. Every failure goes through
 * deliverFailure, which runs the configured anti-spider handler for an ApiTokenException and
 * retries the call once that handler returns cookies. attach must run before the call is enqueued,
 * because the handler path launches in the attached scope and subclasses resume the attached
 * continuation.
 */
package com.synetix.components.appmarket.ok.callback

import android.content.Context
import com.synetix.components.appmarket.core.misc.ResultCallback
import com.synetix.components.appmarket.core.model.ApiResponse
import com.synetix.components.appmarket.ok.AppMarketClient
import com.synetix.components.appmarket.ok.api.ApiUrls
import com.synetix.components.appmarket.ok.api.UserAgentHelper
import com.synetix.components.appmarket.ok.error.ApiTokenException
import com.synetix.components.appmarket.ok.error.ErrorFactory
import com.synetix.components.appmarket.ok.error.NetworkException
import com.synetix.components.appmarket.ok.utils.HttpUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is used only when it is passed to the anti-spider handler.
 */
abstract class BaseCallback<T>(private val mContext: Context) : Callback<ApiResponse<T>> {
    protected var scope: CoroutineScope? = null
        private set
    protected var continuation: CancellableContinuation<T>? = null
        private set

    /**
     * Called by enqueueAwait just before enqueue, so the callbacks see the suspended caller's
     * continuation and scope.
     */
    fun attach(cancellableContinuation: CancellableContinuation<T>, coroutineScope: CoroutineScope)  {
        continuation = cancellableContinuation
        this.scope = coroutineScope
    }

    abstract fun handleSuccess(call: Call<ApiResponse<T>>, result: T)

    abstract fun handleError(call: Call<ApiResponse<T>>, exception: Exception)

    private fun deliverSuccess(call: Call<ApiResponse<T>>, result: T) {
        handleSuccess(call, result)
    }

    private fun deliverFailure(call: Call<ApiResponse<T>>, exception: Exception) {
        val apiParameters = AppMarketClient.config
        val antiSpiderHandler = apiParameters?.antiSpiderHandler
        // 处理 Anti-Spider 验证
        if (exception is ApiTokenException && antiSpiderHandler != null) {
            // The handler is started on the main thread from the attached scope.
            scope?.launch(Dispatchers.Main) {
                antiSpiderHandler.handle(
                    mContext,
                    ApiUrls.antiSpiderUrl,
                    UserAgentHelper.getUserAgent(),
                    object : ResultCallback {
                        override fun onResult(tokenList: ArrayList<String>) {
                            // Cookie saving and the retry run on IO, off the main thread.
                            scope?.launch(Dispatchers.IO) {
                                HttpUtils.saveCookies(tokenList)
                                // A Retrofit Call runs only once, so a clone is enqueued. Passing
                                // this same callback routes the retried response back through
                                // onResponse to the same continuation.
                                call.clone().enqueue(this@BaseCallback)
                            }
                        }

                        override fun onFailure() {
                            // If the handler reports failure, the caller receives
                            // webTokenException instead of the original token error.
                            handleError(call, ErrorFactory.webTokenException)
                        }
                    })
            }

        } else {
            handleError(call, exception)
        }
    }

    /**
     * Timeouts, connection and host failures, HttpException and NetworkException all become the
     * single networkException. Any other throwable keeps only its message and goes to
     * ApiErrorMapper.
     */
    override fun onFailure(call: Call<ApiResponse<T>>, t: Throwable) {
        // 尝试将 NetworkException 等分类为网络异常
        val exception = when (t) {
            is NetworkException, is java.net.SocketTimeoutException,
            is retrofit2.HttpException, is java.net.ConnectException,
            is java.net.UnknownHostException -> {
                ErrorFactory.networkException
            }
            else -> null
        }?: com.synetix.components.appmarket.ok.api.ApiErrorMapper.mapException(Exception(t.message))
        deliverFailure(call, exception)
    }

    override fun onResponse(call: Call<ApiResponse<T>>, response: Response<ApiResponse<T>>) {
        val body = response.body()

        // 1. 调用 HTTP 成功
        if (response.isSuccessful && body != null) {
            val error = body.error
            val result = body.result

            // 检查业务逻辑
            if (error?.code == "SUCCESS" && result != null) {
                deliverSuccess(call, result)
                return
            } else if (error != null) {
                // A null code or message becomes an empty string.
                deliverFailure(call, com.synetix.components.appmarket.ok.error.ApiResultException(error.code ?: "", error.message ?: ""))
                return
            }
        }

        // 2. HTTP 失败或业务错误 - 尝试解析错误体
        val errorBody = response.errorBody()
        if (errorBody != null) {
            val json = errorBody.bytes()?.let { String(it, Charsets.UTF_8) }
            // The error body is used only if it parses into an ApiResponse with an error field.
            parseErrorBody(json)?.let { errorException ->
                deliverFailure(call, errorException)
                return
            }
        }

        // 3. 降级：HTTP 异常
        deliverFailure(call, com.synetix.components.appmarket.ok.api.ApiErrorMapper.toException(response))
    }

    /**
     * Returns null for an empty body, a missing error field or any parse exception, so onResponse
     * falls back to ApiErrorMapper.
     */
    private fun parseErrorBody(errorBody: String?): com.synetix.components.appmarket.ok.error.ApiResultException? {
        if (errorBody.isNullOrEmpty()) return null
        return try {
            val response = HttpUtils.fromJson<ApiResponse<Any>>(errorBody, ApiResponse::class.java)
            response?.error?.let {
                com.synetix.components.appmarket.ok.error.ApiResultException(it.code ?: "", it.message ?: "")
            }
        } catch (e: Exception) {
            null
        }
    }
}
