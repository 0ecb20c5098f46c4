/*
 * Turns failed Retrofit responses and thrown errors into ErrorFactory exceptions. HTTP 403 becomes
 * apiTokenException, any other HttpException becomes networkException, and exceptions that are not
 * HTTP errors pass through unchanged.
 */
package com.synetix.components.appmarket.ok.api

import com.synetix.components.appmarket.ok.error.ErrorFactory
import retrofit2.HttpException
import retrofit2.Response

internal object ApiErrorMapper {

    fun toException(response: Response<*>): Exception {
        // A response with any code other than 403 maps straight to unknownException.
        return if (response.code() == 403) {
            try {
                mapException(HttpException(response))
            } catch (e: Exception) {
                ErrorFactory.unknownException
            }
        } else ErrorFactory.unknownException
    }

    fun mapException(e: Exception): Exception {
        return if (e is HttpException) {
            if (e.code() == 403) ErrorFactory.apiTokenException else ErrorFactory.networkException
        } else e
    }
}
