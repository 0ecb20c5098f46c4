/*
 * Sends a POST through the client that OkHttpClientConfig builds, to a server that never answers.
 * It checks that the body went out gzip-encoded and that the call failed after a single attempt.
 */
package com.brilatia.arya.model.net.gzip

import com.brilatia.arya.model.net.okhttp.OkHttpClientConfig
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GzipInterceptorTest {
    @Test
    fun compressedPostThatTimesOutIsNotSentAgain() {
        val server = MockWebServer()
        // NO_RESPONSE keeps the connection open without replying, so the 300 ms read timeout
        // fires.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        // This response is served only if the client tries a second time.
        server.enqueue(MockResponse())
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The server receives the compressed call and never answers.
        val client = OkHttpClientConfig.createBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build()
        val post = Request.Builder().url(server.url("/log")).post(RequestBody.create(MediaType.parse("text/plain"), "log")).build()
        assertTrue(runCatching { client.newCall(post).execute() }.exceptionOrNull() is IOException)
        // With a second response queued, a retry would have raised the count to 2.
        assertEquals(1, server.requestCount)
        // takeRequest returns the first request that was recorded, which is the compressed one.
        assertEquals("gzip", server.takeRequest().getHeader("Content-Encoding"))
        server.shutdown()
    }
}
