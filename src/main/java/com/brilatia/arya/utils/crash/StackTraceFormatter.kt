/*
 * Renders a throwable's printed stack trace, including any causes, into a string.
 */
package com.brilatia.arya.utils.crash

import java.io.PrintWriter
import java.io.StringWriter

object StackTraceFormatter {

    fun format(throwable: Throwable): String {
        var content = ""

        val writer = StringWriter()
        try {
            val printWriter = PrintWriter(writer)
            throwable.printStackTrace(printWriter)
            printWriter.close()
            writer.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Read after the try, so any text written before a failure is still returned.
        content = writer.toString()

        return content
    }
}
