/*
 * Converts between File, Uri and path strings. getFileUri gives a FileProvider content uri on
 * Android N and later and a plain file uri before that. getRealPath first asks UriPathResolver for
 * a path. If that gives null or an empty string, it falls back to matching the uri path against
 * entries of the external storage root.
 */
package com.brilatia.arya.utils.io

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object FileUriHelper {

    private val fileProviderAuthority: String by lazy {
        "com.brilatia.arya.fileprovider"
    }

    fun getFileUri(mContext: Context, file: File): Uri {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the uri comes from FileProvider, which needs this authority to match
            // a provider the app declares.
            FileProvider.getUriForFile(mContext, fileProviderAuthority, file)
        } else {
            Uri.fromFile(file)
        }
        return uri
    }

    fun parseUri(uriString: String): Uri? {
        return try {
            // A parse failure gives null, so callers must check the result.
            Uri.parse(uriString)
        } catch (e: Exception) {
            null
        }
    }

    fun getRealPath(mContext: Context, uri: Uri): String? {
        var filePath: String? = null
        var docRealPath: String? = UriPathResolver.getPath(mContext, uri)
        if (docRealPath != null && !docRealPath.isEmpty()) {
            filePath = docRealPath
        }
        // Reached when the resolver gave null or an empty string; the fallback only uses the uri's
        // path.
        if (filePath == null || filePath.isEmpty()) {
            filePath = findFileFromUri(uri)
        }
        return filePath
    }

    // Looks for a file under the external storage root whose relative path appears in the uri path.
    private fun findFileFromUri(uri: Uri): String? {
        var filePath: String? = null
        try {
            val path = uri.path ?: return filePath
            FileUtils.getExternalStorageDir()?.let { rootDir ->
                val list = rootDir.listFiles()
                if (list != null) {
                    for (f in list) {
                        var temp = ""
                        // For example, path "/files/Download/a.apk" and a root entry "Download"
                        // give temp "Download/a.apk", which is checked as root/Download/a.apk; the
                        // first root entry that yields an existing file wins, in listFiles order.
                        val index = path.indexOf(f.name)
                        if (index != -1) {
                            temp = path.substring(index, path.length)
                        }
                        if (temp.isNotEmpty()) {
                            val tempFile = File(FileUtils.getExternalStorageDir(), temp)
                            if (FileUtils.exists(tempFile)) {
                                filePath = tempFile.path
                                break
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return filePath
    }
}
