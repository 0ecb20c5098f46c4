/*
 * Resolves the app's storage locations and creates directories on demand. Each getter recomputes
 * on every access and yields null if the directory cannot be created; the file getters build new
 * timestamped names but create no file.
 */
package com.brilatia.arya.utils.io

import android.os.Environment

import com.brilatia.arya.app.App
import com.brilatia.arya.utils.progress.DateUtils

import java.io.File
import java.util.Date

object AppFileDirs {
    val picturesDir
        get() = ensureDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))

    val crashDir
        get() = getAppSubDir("crash")

    val tempDir
        get() = getAppSubDir("temp")

    val tempImageFile: File
        get() {
            val timeStamp = DateUtils.formatDateTime(Date())
            return File(tempDir, "JPEG_$timeStamp.png")
        }

    val crashLogFile: File
        get() {
            val timeStamp = DateUtils.formatDateTime(Date())
            return File(crashDir, "crash_$timeStamp.txt")
        }

    private fun ensureDir(file: File): File? {
        return FileUtils.ensureDirectory(file)
    }

    private fun getAppSubDir(subDir: String): File? {
        // App subdirectories live under the internal filesDir of App.mContext.
        return FileUtils.ensureDirectory(File(App.mContext.filesDir, subDir))
    }
}
