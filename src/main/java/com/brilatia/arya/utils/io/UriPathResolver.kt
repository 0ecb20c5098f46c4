/*
 * Resolves a URI to a filesystem path in three ways. A file: URI gives its own path. A document
 * URI is split into type and id and mapped by its provider authority. Any other content: URI is
 * asked for its _data column. An unknown scheme or authority, or a failed query, returns null
 * rather than throwing.
 */
package com.brilatia.arya.utils.io

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File

/**
 * Turns a file:, document or content: URI into the path of the file it names; null when it cannot.
 */
object UriPathResolver {

    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
            return null
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // Example: the id "image:42" gives type "image" and rest "42"; an id with no colon,
            // such as "1234", gives type "1234" and an empty rest.
            val (type, rest) = docId.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            return when (uri.authority) {
                // "primary:Download/a.xapk" is relative to the external storage root.
                "com.android.externalstorage.documents" ->
                    if ("primary".equals(type, true)) File(FileUtils.getExternalStorageDir(), rest).path else null
                "com.android.providers.downloads.documents" -> when {
                    type == "raw" -> rest
                    // A numeric id is a row of the public downloads table and is queried by its
                    // appended id.
                    docId.toLongOrNull() != null -> queryData(context,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), docId.toLong()), null, null)
                    else -> null
                }
                "com.android.providers.media.documents" -> {
                    val contentUri = when (type) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Files.getContentUri("external")
                    }
                    // Only "image", "video" and "audio" pick their own table; any other type
                    // searches the general external files table by the same _id.
                    queryData(context, contentUri, "_id=?", arrayOf(rest))
                }
                else -> null
            }
        }
        return queryData(context, uri, null, null)
    }

    /**
     * Reads the _data column, which holds the file path for media and download providers.
     */
    private fun queryData(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        return try {
            context.contentResolver.query(uri, arrayOf("_data"), selection, selectionArgs, null)?.use {
                // Only the first row is read; an empty cursor gives null.
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow("_data")) else null
            }
        } catch (e: Exception) {
            // Any failure gives null, including a refused permission or a missing _data column
            // reported by getColumnIndexOrThrow.
            null
        }
    }
}
