/*
 * Opens the system share chooser for plain text, for arbitrary files or for images. Each method
 * sets a MIME type from ShareType and a localized chooser title. The file variants turn each File
 * into a Uri through FileUriHelper. They then pass those Uris to shareUris, which attaches each
 * non-null one as a stream before starting the chooser.
 */
package com.brilatia.arya.utils

import android.app.Activity
import android.net.Uri
import androidx.core.app.ShareCompat
import com.brilatia.arya.R
import com.brilatia.arya.utils.bean.ShareType
import com.brilatia.arya.utils.io.FileUriHelper
import java.io.File

object ShareHelper {
    /**
     * Returns this same object, so callers using instance and direct calls share one helper.
     */
    val instance get() = this

    fun shareText(activity: Activity, extraText: String) {
        ShareCompat.IntentBuilder.from(activity)
                .setType(ShareType.Text.mimeType)
                .setText(extraText)
                .setChooserTitle(activity.getString(R.string.action_share))
                .startChooser()
    }

    fun shareFiles(activity: Activity, vararg files: File) {
        val fileUriList: MutableList<Uri?> = MutableList(files.size) { i ->
            FileUriHelper.getFileUri(activity, files[i])
        }
        // The list starts with a null entry that shareUris skips, so only the converted file Uris
        // end up as streams.
        val uriList: MutableList<Uri?> = mutableListOf(null)
        uriList += fileUriList
        shareUris(activity, ShareType.All, *uriList.toTypedArray())
    }

    fun shareImages(activity: Activity, vararg files: File) {
        val fileUriList: MutableList<Uri?> = MutableList(files.size) { i ->
            FileUriHelper.getFileUri(activity, files[i])
        }
        // Image sharing passes the converted Uris straight through, with no leading null.
        shareUris(activity, ShareType.Image, *fileUriList.toTypedArray())
    }

    private fun shareUris(activity: Activity, shareType: ShareType, vararg uris: Uri?) {
        val builder = ShareCompat.IntentBuilder.from(activity)
                .setType(shareType.mimeType)
                .setChooserTitle(activity.getString(R.string.action_share))
        // Null Uris are dropped here, so a file that yields no Uri is left out rather than failing
        // the whole share.
        for (element in uris) {
            if (element == null) {
                continue
            }
            builder.addStream(element)
        }

        builder.startChooser()
    }
}
