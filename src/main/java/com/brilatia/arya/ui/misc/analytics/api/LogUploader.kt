/*
 * Sends a log byte array as an HTTP POST body on the IO dispatcher. The call uses the shared
 * client from ApiClientHolder and is queued through Firebase Performance so the request is traced.
 */
package com.brilatia.arya.ui.misc.analytics.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

object LogUploader {

    /**
     * upload returns once the call is queued, not when the request finishes.
     */
    suspend fun upload(logByteArray: ByteArray) = withContext(Dispatchers.IO) {
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream;charset=utf-8"),
            logByteArray
        )

        val request = Request.Builder()
            .url(System.getProperty("arya.log.url", "https://logs.example/m/v2-4/log")!!)
            .post(requestBody)
            .build()

        // The upload result is not handled.
        FirebasePerfOkHttpClient.enqueue(ApiClientHolder.getInstance().okHttpClient.newCall(request),
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                }

                // Closing the response releases its connection back to the client.
                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
    }
}
