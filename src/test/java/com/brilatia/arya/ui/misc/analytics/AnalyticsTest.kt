/*
 * Checks that a finished download reaches both analytics paths: a Firebase measurement event and a
 * protobuf request uploaded to the log endpoint of a local MarketServer. The server's base URL and
 * log URL go in through system properties before any test runs. The test grants the permissions
 * measurement needs, binds an in-process AppMeasurementService and records the "FA" log tag. It
 * then enqueues a download and pumps service intents and the main looper until both the Firebase
 * event and the success upload appear. Each upload body is gunzipped and parsed as a
 * RequestHolder.Request, and the single attachment's JSON is checked.
 */
package com.brilatia.arya.ui.misc.analytics

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.util.Log
import com.brilatia.arya.ui.activity.MainActivity
import com.brilatia.arya.ui.misc.download.DownloadTasks
import com.brilatia.arya.ui.useWifi
import com.brilatia.proto.RequestHolder
import com.brilatia.stubs.server.MarketServer
import com.google.android.gms.measurement.AppMeasurementService
import com.google.protobuf.nano.MessageNano
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.ultradownloader.services.DownloadService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.zip.GZIPInputStream

/**
 * Firebase measurement keeps threads and singletons for the whole process, started by whichever test
 * first shows a screen; native graphics give this test a sandbox of its own, a fresh process for it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnalyticsTest {
    companion object {
        /**
         * One server for the whole class; it is started in startServer and closed in stopServer.
         */
        private val server = MarketServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start() returns the server, so its baseUrl is set as the market address; the log
            // address is that base plus LOG_PATH.
            System.setProperty("arya.market.PureApk", server.start().baseUrl)
            System.setProperty("arya.log.url", server.baseUrl + MarketServer.LOG_PATH)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }

    @Test
    fun downloadIsLoggedToFirebaseAndItsEndUploadedAsAProtobufRequest() {
        val app = RuntimeEnvironment.getApplication()
        // What a device gives: its Android id, and Firebase measurement its normal permissions and its in-app service.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Any bind to this component returns the binder of an AppMeasurementService created here,
        // so measurement runs in-process.
        val measurement = ComponentName(app, AppMeasurementService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(measurement,
            Robolectric.buildService(AppMeasurementService::class.java).create().get().onBind(Intent("com.google.android.gms.measurement.START").setComponent(measurement)))
        // At VERBOSE the "FA" messages are kept in ShadowLog, where firebaseEvent reads them.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        useWifi()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The intents UltraDownloader sends its service (the first from the start), delivered as the system would.
        val downloads = Robolectric.buildService(DownloadService::class.java).create()
        fun deliver() = generateSequence { shadowOf(app).nextStartedService }.forEach { downloads.withIntent(it).startCommand(0, 1) }
        // Delivers the intent sent at start before a download is enqueued.
        deliver()
        DownloadTasks.enqueueDownload(main, AppDigest("com.example.weather-5", "com.example.weather", 5, ""))
        // Returns the first "FA" message that logs an event of this name from origin app, or null.
        fun firebaseEvent(name: String) = ShadowLog.getLogsForTag("FA").map { it.msg }.firstOrNull { it.startsWith("Logging event: origin=app,name=$name") }
        // Each uploaded body is gzip-compressed; it is decompressed and merged into a fresh
        // RequestHolder.Request.
        fun uploads() = server.uploadedLogs.map { MessageNano.mergeFrom(RequestHolder.Request(), GZIPInputStream(it.inputStream()).readBytes()) }
        // single() requires exactly one attachment per upload; the JSON is matched as raw text.
        fun success() = uploads().firstOrNull { String(it.attachments.single().data).contains("\"download_status\":\"success\"") }
        val deadline = System.currentTimeMillis() + 30_000
        // Loops until both records exist or 30 seconds pass; on timeout the `!!` below fails the
        // test.
        while ((success() == null || firebaseEvent("download") == null) && System.currentTimeMillis() < deadline) {
            deliver()
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }

        val download = firebaseEvent("download")!!
        assertTrue(download.contains("package_name=com.example.weather") && download.contains("label=Sky Weather"))
        val request = success()!!
        assertEquals("com.brilatia.arya", request.appInfo.appId)
        assertEquals("download", request.attachments.single().type)
        val json = String(request.attachments.single().data)
        // json is the assertion message, so a failure shows the uploaded payload.
        assertTrue(json, json.contains("\"download_package_name\":\"com.example.weather\"") && json.contains("\"has_single_machine\":true"))
    }
}
