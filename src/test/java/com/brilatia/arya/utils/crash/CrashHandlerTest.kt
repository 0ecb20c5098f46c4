package com.brilatia.arya.utils.crash

import android.app.Application
import com.brilatia.arya.app.App
import com.brilatia.arya.utils.io.AppFileDirs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {

    @Test
    fun uncaughtExceptionIsWrittenToTheCrashFolderThenHandedOn() {
        // App.mContext is set by App.onCreate, which this test does not run.
        App::class.java.getDeclaredField("mContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        val original = Thread.getDefaultUncaughtExceptionHandler()
        var handedOn: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        try {
            CrashHandler.install()
            // The top frame has no source file, as frames of generated or native code have.
            val crash = IllegalStateException("boom").apply { stackTrace = arrayOf(StackTraceElement("com.example.Native", "run", null, -2)) }
            Thread { throw crash }.apply { start() }.join()

            val reports = AppFileDirs.crashDir!!.listFiles()!!
            assertEquals(1, reports.size)
            assertTrue(reports[0].name.startsWith("crash_"))
            val text = reports[0].readText()
            assertTrue(text.contains("TypeInfo:java.lang.IllegalStateException"))
            assertTrue(text.contains("Message:boom"))
            assertTrue(text.contains("ClassName:com.example.Native"))
            assertEquals(crash, handedOn)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
