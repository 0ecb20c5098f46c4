/*
 * Writes strings to files and copies streams into files with cumulative progress callbacks. Errors
 * are printed, not thrown; copyStream reports success through its Boolean result.
 */
package com.brilatia.arya.utils.io

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.PrintWriter

object FileWriteUtils {
    fun writeText(documentFile: File, contentStr: String) {
        writeLines(documentFile, false, arrayOf(contentStr))
    }

    fun writeLines(documentFile: File, newLine: Boolean, contentArrays: Array<String>) {
        var outputText: PrintWriter
        try {
            // PrintWriter creates or truncates the file; a missing parent directory makes it
            // throw, ending the call here.
            outputText = PrintWriter(documentFile)
            for (it in contentArrays) {
                if (newLine) {
                    // println ends each entry with the platform line separator; print joins
                    // entries with nothing between.
                    outputText.println(it)
                } else {
                    outputText.print(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            outputText.flush()
            outputText.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun copyStream(newFile: File, inputStreams: InputStream, listener: ProgressListener? = null): Boolean {
        var bis: BufferedOutputStream? = null
        try {
            bis = BufferedOutputStream(FileOutputStream(newFile))
            var doneByte: Long = 0
            val buf = ByteArray(16 * 1024)
            var read: Int = 0
            // The lambda assigns read and yields it, so the loop stops at end of stream (-1).
            while ({ read = inputStreams.read(buf);read }() != -1) {
                bis.write(buf, 0, read)
                doneByte += read
                // Progress is the running total: a 40000-byte input reports 16384, 32768, then
                // 40000.
                listener?.onProgress(doneByte)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Closing bis flushes its buffered bytes; the input stream is closed here too, so
                // callers must not reuse it.
                bis?.close()
                inputStreams.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    interface ProgressListener {
        fun onProgress(bytesCopied: Long)
    }
}
