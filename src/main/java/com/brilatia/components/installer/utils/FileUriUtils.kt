/*
 * Turns a File into a Uri: from API 24 a content Uri from the app's FileProvider with authority
 * packageName plus ".fileprovider", earlier a plain file Uri.
 */
package com.brilatia.components.installer.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object FileUriUtils {

    fun getFileUri(mContext: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(mContext, mContext.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }
}
