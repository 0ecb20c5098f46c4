/*
 * Null-tolerant helpers over java.io.File for existence checks, recursive delete, directory
 * creation, recursive listing and size totals. delete and getSize recurse through directories, and
 * getSize relies on listFilesRecursive to flatten a tree into its regular files. Null or missing
 * inputs give false, 0, null or an empty list.
 */
package com.brilatia.arya.utils.io

import android.os.Environment

import java.io.File
import java.io.FileFilter

object FileUtils {

    val isExternalStorageMounted: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    fun getExternalStorageDir(): File? =
        if (isExternalStorageMounted)
            Environment.getExternalStorageDirectory()
        else
            null

    fun isFilePathValid(filePath: String?): Boolean {
        // True for any existing path, directory or file.
        return !filePath.isNullOrEmpty() && exists(File(filePath))
    }

    fun exists(file: File?): Boolean {
        return file != null && file.exists()
    }

    fun isRegularFilePath(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) return false
        val file = File(filePath)
        return exists(file) && file.isFile
    }

    fun deleteByPath(filePath: String?) {
        if (filePath != null) {
            delete(File(filePath))
        }
    }

    fun delete(file: File?) {
        if (file == null || !exists(file)) return

        if (file.isFile) {
            file.delete()
        } else if (file.isDirectory) {
            val files = file.listFiles()

            if (files != null) {
                // Children go first because File.delete fails on a non-empty directory.
                for (childFile in files) {
                    delete(childFile)
                }
            }

            file.delete()
        }
    }

    fun ensureDirectory(dir: File?): File? {

        return when {
            dir == null                     -> null
            // An existing path is returned as is, even when it is a regular file.
            exists(dir)                     -> dir
            else                            -> {
                // mkdirs also creates missing parents; its result is ignored and exists decides
                // instead.
                dir.mkdirs()
                if (exists(dir)) dir else null
            }
        }
    }

    fun listFilesRecursive(file: File?, filter: FileFilter? = null): ArrayList<File> {
        val resFiles = ArrayList<File>()

        if (file != null) {
            // Only regular files are collected; the filter is tested on files alone, so every
            // directory is descended.
            if (file.isFile) {
                if (filter != null) {
                    if (filter.accept(file)) {
                        resFiles.add(file)
                    }
                } else {
                    resFiles.add(file)
                }
            } else if (file.isDirectory) {
                val files = file.listFiles()
                // listFiles gives null on an I/O error, which leaves that branch empty.
                if (files != null) {
                    for (childFile in files) {
                        resFiles.addAll(listFilesRecursive(childFile, filter))
                    }
                }
            }
        }

        return resFiles
    }

    fun getSizeByPath(filePath: String?): Long {
        return if (!filePath.isNullOrEmpty()) getSize(File(filePath)) else 0
    }

    fun getSize(file: File?): Long {
        if (file == null || !exists(file)) return 0

        var size: Long = 0

        if (file.isFile) {
            size += file.length()
        } else if (file.isDirectory) {
            // Every entry is a regular file, e.g. a.txt of 100 bytes plus sub/b.txt of 50 bytes
            // gives 150.
            for (childFile in listFilesRecursive(file)) {
                size += getSize(childFile)
            }
        }

        return size
    }

}
