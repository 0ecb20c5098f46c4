/*
 * Turns an ApiResponse call into a suspending call on Dispatchers.IO. A BaseCallback is attached
 * to the continuation and the IO scope, then enqueued. The caller resumes when that callback's
 * handler resumes the continuation.
 */
package com.synetix.components.appmarket.ok.callback

import com.synetix.components.appmarket.core.model.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback

suspend fun <T : Any> Call<ApiResponse<T>>.enqueueAwait(callback: Callback<ApiResponse<T>>): T =
    withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { cont.cancel() }
            // 仅 BaseCallback 会被绑定并发起请求
            if (callback is BaseCallback<T>) {
                callback.attach(cont, this)
                enqueue(callback)
            }
        }
    }
