/*
 * Compresses outgoing OkHttp request bodies with gzip. intercept wraps a body in GzipRequestBody,
 * which streams it through a GzipSink and so has no known size. BufferedRequestBody then writes
 * that compressed output into memory once, so the new request carries a definite length. Requests
 * with no body, or with a Content-Encoding header already set, are sent unchanged.
 */
package com.brilatia.arya.model.net.gzip

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.GzipSink
import okio.Okio

class GzipInterceptor : Interceptor {
    /**
     * 拦截网络请求
     * @param chain 请求链
     * @return 网络响应
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (originalRequest.body() != null && originalRequest.header("Content-Encoding") == null) {
            // An exception while compressing sends the original uncompressed request; one from
            // proceed is passed on, as the server may already have received the call.
            val gzipRequest = try {
                // gzip runs first and buffer writes its output immediately, so compression happens
                // inside this try rather than later during proceed.
                originalRequest.newBuilder() // 设置新请求头
                        .header("Content-Encoding", "gzip")
                        .method(originalRequest.method(), // 设置新的gzip的请求体
                                buffer(gzip(originalRequest.body())))
                        .build()
            } catch (e: Exception) {
                e.printStackTrace()
                return chain.proceed(originalRequest)
            }
            return chain.proceed(gzipRequest)
        }
        return chain.proceed(originalRequest)
    }

    private fun buffer(body: RequestBody): RequestBody {
        val buffer = Buffer()
        // This call runs the wrapped body's writeTo, which for a GzipRequestBody means the whole
        // compression, before the request is sent.
        body.writeTo(buffer)
        return BufferedRequestBody(body, buffer)
    }

    private fun gzip(body: RequestBody?): RequestBody {
        return GzipRequestBody(body)
    }

    /**
     * 缓冲后的请求体，可以得到确定的长度
     */
    class BufferedRequestBody(private val body: RequestBody, private val buffer: Buffer) : RequestBody() {
        override fun contentType(): MediaType? {
            return body.contentType()
        }

        override fun contentLength(): Long {
            // Reports the compressed byte count, which OkHttp sends as the Content-Length.
            return buffer.size()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            // snapshot copies the bytes without consuming the buffer, so the body can be written
            // again with the same content.
            sink.write(buffer.snapshot())
        }
    }

    /**
     * gzip包装request
     */
    class GzipRequestBody(private val body: RequestBody?) : RequestBody() {

        override fun contentType(): MediaType? {
            return body?.contentType()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            val gzipSink = Okio.buffer(GzipSink(sink))
            body?.writeTo(gzipSink)
            // Closing writes the gzip trailer and also closes the sink it wraps, which here is the
            // Buffer created in buffer().
            gzipSink.close()
        }

        /**
         * 返回-1，无法提前知道实际字节的数量
         */
        override fun contentLength(): Long {
            return -1
        }

    }
}
