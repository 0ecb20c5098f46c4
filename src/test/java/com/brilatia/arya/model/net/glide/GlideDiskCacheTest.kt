/*
 * Serves an 8x8 PNG from a local MockWebServer, loads it through the app's Glide loader into an
 * ImageView, and then checks that ImageFileHelper.downloadImage returns exactly those bytes. A
 * second test loads an installed app's icon through the PackIconInfo model. setUp queues one
 * response and the first test queues another, so each of its two URLs gets one body.
 */
package com.brilatia.arya.model.net.glide

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.brilatia.arya.utils.bean.PackIconInfo
import com.brilatia.arya.utils.image.ImageFileHelper
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class GlideDiskCacheTest {
    private val server = MockWebServer()
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Encoded with javax.imageio on the JVM, so the expected bytes are known before the app ever
     * sees them.
     */
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    @Before
    fun setUp() {
        server.enqueue(MockResponse().setBody(Buffer().write(png)))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() = server.shutdown()

    /** Runs work off the main thread, letting the main looper deliver Glide's callbacks meanwhile. */
    private fun <T> offMain(work: () -> T): T {
        // Any exception from the work is caught by runCatching and rethrown by getOrThrow on the
        // calling thread, so it fails the test. A terminated thread that isAlive has reported also
        // makes its write to result visible here.
        var result: Result<T>? = null
        val thread = Thread { result = runCatching(work) }.apply { start() }
        // The main looper is idled on every turn. If the worker waits on a callback delivered to
        // the main thread, it would otherwise never finish.
        while (thread.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            thread.join(20)
        }
        return result!!.getOrThrow()
    }

    /** Loads the model into a sized ImageView as the lists do, and waits for the drawable. */
    private fun load(model: Any): ImageView {
        // Fixed layout params give Glide a target size, because this view is never laid out.
        val imageView = ImageView(context).apply { layoutParams = ViewGroup.LayoutParams(8, 8) }
        GlideDiskCache.GlideImageLoader(context, model).options(GlideDiskCache.defaultRequestOptions()).into(imageView)
        // Polls for up to 10 seconds. On timeout the view comes back without a drawable, and the
        // caller's assertNotNull fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (imageView.drawable == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return imageView
    }

    @Test
    fun loadedPictureIsSavedFromTheDiskCache() {
        server.enqueue(MockResponse().setBody(Buffer().write(png)))
        // A URL path with an extension and one without.
        for (url in listOf("/files/picture.png", "/files/picture").map { server.url(it).toString() }) {
            assertNotNull(load(url).drawable)

            // Saving a picture copies the file Glide cached; the server is not asked again.
            val saved: File = offMain { runBlocking { ImageFileHelper.downloadImage(context, url) } }
            assertArrayEquals(png, saved.readBytes())
        }
    }

    @Test
    fun installedAppIconLoadsThroughTheRegisteredLoader() {
        // Uses this test app's own package name, so the icon belongs to an app that is installed.
        assertNotNull(load(PackIconInfo(context.packageName, 1)).drawable)
    }
}
