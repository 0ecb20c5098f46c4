/*
 * Gson model of a response envelope. JSON key "error" fills error, key "result" fills result, and
 * any key the JSON omits leaves its property null.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * T is erased at runtime, so Gson must be given the full parameterized type to build result as T
 * instead of a generic map.
 */
class ApiResponse<T> {
    @Expose
    @SerializedName("error")
    val error: ApiError? = null

    @Expose
    @SerializedName("result")
    val result: T? = null

    class ApiError {
        @Expose
        @SerializedName("code")
        val code: String? = null

        @Expose
        @SerializedName("message")
        val message: String? = null
    }
}
