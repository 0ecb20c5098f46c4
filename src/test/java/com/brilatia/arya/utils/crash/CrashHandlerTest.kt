/*
 * Checks that an uncaught exception on a worker thread, after the app has started, is written as
 * one crash_ report in AppFileDirs.crashDir. The report must name the exception type, its message
 * and the class of the top frame, even when that frame has no source file and line -2.
 */
package com.brilatia.arya.utils.crash

import com.brilatia.arya.utils.io.AppFileDirs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {

    @Test
    fun uncaughtExceptionAfterTheStartIsWrittenToTheCrashFolder() {
        // App.onCreate installed the handler (AppInitializer.setup).
        // The top frame has no source file, as frames of generated or native code have.
        val crash = IllegalStateException("boom").apply { stackTrace = arrayOf(StackTraceElement("com.example.Native", "run", null, -2)) }
        // The uncaught handler runs on the dying thread, so after join the report has been
        // written.
        Thread { throw crash }.apply { start() }.join()

        val reports = AppFileDirs.crashDir!!.listFiles()!!
        assertEquals(1, reports.size)
        assertTrue(reports[0].name.startsWith("crash_"))
        val text = reports[0].readText()
        assertTrue(text.contains("TypeInfo:java.lang.IllegalStateException"))
        assertTrue(text.contains("Message:boom"))
        assertTrue(text.contains("ClassName:com.example.Native"))
    }
}
