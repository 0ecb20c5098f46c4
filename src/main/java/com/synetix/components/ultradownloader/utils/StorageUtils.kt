/*
 * Small java.io.File helpers for checking, creating, deleting and renaming paths, with null inputs
 * treated as missing.
 */
package com.synetix.components.ultradownloader.utils

import android.os.Environment
import android.text.TextUtils
import java.io.File

internal object StorageUtils {

    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    fun existsPath(path: String?): Boolean {
        // A null or empty path gives false; the non-null assertion only runs after that check.
        return !TextUtils.isEmpty(path) && exists(File(path!!))
    }

    fun exists(file: File?): Boolean {
        return file?.exists() == true
    }

    fun deleteFileAt(path: String?) {
        if (path != null) {
            val file = File(path)
            deleteRecursively(file)
        }
    }

    /**
     * Deletes depth-first, removing children before their directory, because a non-empty directory
     * cannot be deleted. If listFiles returns null, only the directory delete is tried.
     */
    fun deleteRecursively(file: File?) {
        if (file != null && exists(file)) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                val childFiles = file.listFiles()
                if (childFiles != null) {
                    for (childFile in childFiles) {
                        deleteRecursively(childFile)
                    }
                }
                file.delete()
            }
        }
    }

    fun ensureDirectory(file: File?): File? {
        if (file == null) {
            return null
        }
        if (!exists(file)) {
            file.mkdirs()
        }
        // Returns null if mkdirs failed, so callers get a directory only when it really exists.
        return if (exists(file)) file else null
    }

    fun getDownloadDirectory(): File {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    }


    /**
     * Keeps the file in its parent directory. Returns null for a missing source, an empty name, a
     * failed rename or an exception.
     */
    fun renameFile(oldFile: File, fileName: String): File? {
        try {
            if (!exists(oldFile) || fileName.isEmpty()) return null
            val newFile = File(oldFile.parent, fileName)
            // renaming
            return if (oldFile.renameTo(newFile)) newFile else null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
