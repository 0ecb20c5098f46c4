/*
 * Manages installer working folders under the app-specific external files dir: a folder named
 * Installer holding one subfolder per package name. Lookups run getPackageInstallDir,
 * getPackageDir, getInstallerDir, then ensureDirectory, creating folders on demand and returning
 * null when external storage is not mounted or creation fails. The delete methods remove one
 * package folder or the whole Installer folder through a depth-first recursive delete.
 */
package com.brilatia.components.installer.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import java.io.File

object FileUtils {

    fun isExistingFile(filePath: String): Boolean {
        // An empty path returns false without touching the file system.
        return !TextUtils.isEmpty(filePath) && exists(File(filePath))
    }

    fun exists(file: File?): Boolean {
        return file != null && file.exists()
    }

    fun getPackageInstallDir(ctx: Context, packName: String): File? {
        return getPackageDir(ctx, packName)
    }

    fun deletePackageFiles(packageName: String, ctx: Context) {
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        // Looking the folder up creates it if absent, just before it is deleted.
        val dirPath: File? = this.getPackageInstallDir(ctx, packageName)
        if (dirPath != null) {
            deleteRecursively(dirPath)
        }

    }

    fun clearInstallerCache(ctx: Context) {
        if (this.isExternalStorageMounted()) {
            val dirPath = File(ctx.getExternalFilesDir(null), "Installer")
            deleteRecursively(dirPath)
        }
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; returns whether
     * this file itself was removed, and false when a directory cannot be listed or the file is
     * missing.
     */
    private fun deleteRecursively(file: File): Boolean {
        if (file.isDirectory) {
            val lists = file.listFiles()
            if (lists != null) {
                for (f in lists) deleteRecursively(f)
                return file.delete()
            }
        } else if (file.exists()) {
            return file.delete()
        }
        return false
    }

    private fun getPackageDir(context: Context, packName: String): File? {
        val rootCacheDir = getInstallerDir(context)
        return if (rootCacheDir != null) ensureDirectory(File(rootCacheDir, packName)) else null
    }

    private fun getInstallerDir(context: Context): File? {
        return if (isExternalStorageMounted()) ensureDirectory(
            File(
                context.getExternalFilesDir(null),
                "Installer"
            )
        ) else null
    }

    private fun isExternalStorageMounted(): Boolean {
        // Compares against the string value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState() == "mounted"
    }

    private fun ensureDirectory(file: File?): File? {
        if(file == null) {
            return null
        }
        if (!this.exists(file)) {
            file.mkdirs()
        }

        // Rechecks after mkdirs so a failed creation yields null instead of a File for a missing
        // folder.
        return if (!this.exists(file)) null else file
    }
}
