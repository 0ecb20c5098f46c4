package com.synetix.components.appmarket.ok.callback

import android.content.Context
import com.synetix.components.appmarket.core.model.ApiResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call

/**
 * 单值 Callback - 返回单个数据对象
 */
open class ValueCallback<T>(mContext: Context): BaseCallback<T>(mContext) {
    override fun handleSuccess(call: Call<ApiResponse<T>>, result: T) {
        // Resumes the suspended enqueueAwait caller with the result. A continuation can be resumed
        // only once.
        continuation?.resume(result)
    }

    override fun handleError(call: Call<ApiResponse<T>>, exception: Exception) {
        continuation?.resumeWithException(exception)
    }
}
