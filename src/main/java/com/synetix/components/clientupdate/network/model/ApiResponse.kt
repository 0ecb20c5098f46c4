/*
 * Gson envelope for an update response, holding a private error part and a paged result.
 */
package com.synetix.components.clientupdate.network.model

import com.synetix.components.clientupdate.network.GsonUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResponse {
    @SerializedName("error")
    @Expose
    private var error: ErrorInfo? = null

    @SerializedName("result")
    @Expose
    var result: PagedResult? = null
        private set

    companion object Parser {
        fun fromJson(json: String): ApiResponse {
            // A null parse becomes an empty ApiResponse, so callers always get an object, whose
            // result is then null.
            return GsonUtils.fromJson(json, ApiResponse::class.java) ?: ApiResponse()
        }
    }

}
