package com.synetix.components.appmarket.ok.callback

import android.content.Context
import com.synetix.components.appmarket.core.model.ApiResponse
import com.synetix.components.appmarket.core.model.PageResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call

/**
 * 分页 Callback - 返回 PageResult<T> 而非嵌套的 ApiResponse<T>
 */
open class ListCallback<T : Any>(mContext: Context) : BaseCallback<PageResult<T>>(mContext) {
    /**
     * The continuation holds PageResult<T>, so the caller receives the page directly, without the
     * ApiResponse wrapper.
     */
    override fun handleSuccess(call: Call<ApiResponse<PageResult<T>>>, result: PageResult<T>) {
        continuation?.resume(result)
    }

    override fun handleError(call: Call<ApiResponse<PageResult<T>>>, exception: Exception) {
        // The exception is thrown from the suspended enqueueAwait call rather than returned.
        continuation?.resumeWithException(exception)
    }
}
