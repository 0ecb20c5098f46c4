/*
 * Totals and deletes the app's cache-like storage, and reads a text file into one string.
 */
package com.brilatia.arya.utils.io

import android.content.Context

import com.brilatia.arya.model.net.glide.GlideDiskCache

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

import kotlin.io.forEachLine

object StorageUtils {

    fun getCacheSize(mContext: Context): Long {
        // Sums the GlideDiskCache, temp, files and cache directories; missing ones count as 0.
        return 0L +
                FileUtils.getSize(GlideDiskCache.getDiskCacheDir(mContext)) +
                FileUtils.getSize(AppFileDirs.tempDir) +
                FileUtils.getSize(mContext.filesDir) +
                FileUtils.getSize(mContext.cacheDir)
    }

    fun clearCache(mContext: Context): Boolean {
        GlideDiskCache.clearDiskCache(mContext)
        FileUtils.delete(AppFileDirs.tempDir)
        // The directories themselves are removed, not just their contents; the result is true
        // whatever was deleted.
        FileUtils.delete(mContext.filesDir)
        FileUtils.delete(mContext.cacheDir)
        return true
    }

    fun readTextFile(filePath: String): String{
        var fileTxt = ""
        // forEachLine closes the reader; each line gets "\n", so a non-empty file's text ends with
        // a newline, and a missing file throws here.
        InputStreamReader(FileInputStream(File(filePath))).forEachLine {
            fileTxt += "$it\n"
        }
        return fileTxt
    }
}
