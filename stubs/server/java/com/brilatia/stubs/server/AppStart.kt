/*
 * The start command (not run by default: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false).
 * Starts the stand-in market server on 127.0.0.1 and points the app at it, lets Robolectric create the
 * real App and start SplashActivity, follows it to MainActivity, prints the texts on that screen and
 * saves a picture of it as target/app-start.png.
 */
package com.brilatia.stubs.server

import android.graphics.Bitmap
import android.graphics.Canvas
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.activity.SplashActivity
import com.brilatia.arya.ui.shownTexts
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            val server = MarketServer().start()
            System.setProperty("arya.market.PureApk", server.baseUrl)
            System.setProperty("arya.log.url", server.baseUrl + MarketServer.LOG_PATH)
        }
    }

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (shadowOf(splash).peekNextStartedActivity() == null) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(100) }

        val root = main.window.decorView
        shownTexts(root).forEach(::println)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/app-start.png")
    }
}
