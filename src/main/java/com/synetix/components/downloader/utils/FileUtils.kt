/*
 * File helpers for the downloader: storage and download-directory lookup, existence checks,
 * recursive deletion and renaming within the same directory. Failures are reported through return
 * values (false or null) or ignored, not thrown.
 */
package com.synetix.components.downloader.utils

import android.os.Environment
import android.text.TextUtils
import java.io.File

object FileUtils {

    fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun pathExists(path: String?): Boolean {
        // TextUtils.isEmpty rejects null and "" first, so the !! is only reached with a non-empty
        // path.
        return !TextUtils.isEmpty(path) && exists(File(path!!))
    }

    fun exists(file: File?): Boolean {
        return file != null && file.exists()
    }

    fun deleteByPath(path: String?) {
        if (path != null) {
            deleteRecursively(File(path))
        }
    }

    fun deleteRecursively(file: File?) {
        if (file == null || !exists(file)) {
            return
        }
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory. listFiles returns null on an I/O error, and delete results are ignored, so
        // partial failure is silent.
        if (file.isFile) {
            file.delete()
        } else if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null) {
                for (f in files) {
                    deleteRecursively(f)
                }
            }
            file.delete()
        }
    }

    fun getDownloadDirectory(): File? {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    }

    /**
     * Rename a file.
     *
     * @param oldFile Original File object that needs to be renamed.
     * @param fileName New name of the file to be renamed.
     * @return New File object that has the new name.
     */
    fun renameFile(oldFile: File, fileName: String): File? {
        // The new file stays in oldFile's parent directory: /a/b.tmp with "b.apk" becomes
        // /a/b.apk. A missing file, empty name, failed renameTo or exception all return null.
        try {
            if (exists(oldFile) && fileName.isNotEmpty()) {
                val newFile = File(oldFile.parent, fileName)
                val result: Boolean = oldFile.renameTo(newFile)
                if (result) {
                    return newFile
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
