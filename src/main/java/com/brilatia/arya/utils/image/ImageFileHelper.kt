/*
 * Copies an image already held by GlideDiskCache into the public pictures directory, and writes
 * bitmaps to JPEG files. downloadImage switches to the IO dispatcher and suspends until the copy
 * ends, returning the new file or throwing when no cached file exists or the copy fails.
 * saveBitmap prints I/O errors instead of throwing and closes its stream in finally.
 */
package com.brilatia.arya.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.utils.io.AppFileDirs
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.io.FileWriteUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object ImageFileHelper {

  suspend fun downloadImage(context: Context, imageUrl: String) =
    withContext(Dispatchers.IO) {
        suspendCancellableCoroutine<File> {
            it.invokeOnCancellation { _ ->
                it.cancel()
            }
            val cacheFile = GlideDiskCache.getCacheFile(
                context,
                imageUrl
            )

            // Without a cached file for the URL, targetFile stays null and the coroutine fails
            // with an exception.
            val targetFile = if (FileUtils.exists(cacheFile)) {
                Uri.parse(imageUrl).path?.run {
                    // The extension is taken from the first '.' in the URL path. For example,
                    // "/img/a.v2.jpg" gives ".v2.jpg"; a path without '.' gives no extension.
                    this.indexOf('.').let { indexOf ->
                        if (indexOf < 0) "" else substring(indexOf, length)
                    }
                }?.let { substring ->
                    val newFile = File(AppFileDirs.picturesDir, cacheFile.name + substring)

                    // The target name is the cache file's name plus the URL's extension, e.g.
                    // cache name "abc" and path "/img/a.jpg" give "abc.jpg"; copyStream closes the
                    // cache input stream.
                    if (FileWriteUtils.copyStream(
                            newFile,
                            cacheFile.inputStream()
                        ) && FileUtils.exists(newFile)
                    ) newFile else null
                        .apply {
                            // 文件拷贝失败
                            if (this == null) {
                                FileUtils.delete(newFile)
                            }
                        }
                }
            } else null

            // exists returns false for null, so targetFile is non-null in the resume branch.
            if (FileUtils.exists(targetFile)) {
                it.resume(targetFile!!)
            } else {
                it.resumeWithException(Exception("Download Image Failed!"))
            }
        }
    }

    fun saveBitmap(bitmap: Bitmap, imageFile: File) {
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(imageFile)
            // The output is JPEG at quality 100 whatever the file's extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
