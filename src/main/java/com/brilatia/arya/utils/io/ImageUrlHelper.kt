/*
 * Small url helpers for images: a version check, a case-insensitive http or https prefix test, and
 * a resizer that sets w and h query values on urls from one image host. The resizer first swaps
 * existing values by text replacement. It then reparses the result and appends any size that is
 * still missing. A size of zero or less is never written.
 */
package com.brilatia.arya.utils.io

import android.net.Uri
import android.os.Build
import com.brilatia.arya.model.bean.ImagePosition

object ImageUrlHelper {
    val instance get() = this
    fun isKitKatOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }

    fun isHttpUrl(url: String): Boolean {
        return url.startsWith("http://", true) || url.startsWith("https://", true)
    }

    // Rewrites or adds the w/h query parameters of image.winudf.com urls to the requested size.
    fun resizeImageUrl(imageUrl: String, imagePosition: ImagePosition): String {
        var result = imageUrl
        try {
            val uri = Uri.parse(imageUrl)
            // Empty urls and urls from any other host are returned unchanged.
            if (imageUrl.isNotEmpty() && uri.authority == "image.winudf.com") {
                for (paramName in uri.queryParameterNames) {
                    when {
                        // Replaces the literal text "w=<old>", e.g. "...?w=100&h=50" with w 300
                        // becomes "...?w=300&h=50".
                        paramName == "w" && imagePosition.w > 0 -> {
                            result = result.replace(
                                "w=" + uri.getQueryParameter(paramName),
                                "w=" + imagePosition.w
                            )
                        }
                        paramName == "h" && imagePosition.h > 0 -> {
                            result = result.replace(
                                "h=" + uri.getQueryParameter(paramName),
                                "h=" + imagePosition.h
                            )
                        }
                    }
                }

                // Reparsing shows which of w and h now exist, so a value is only appended where
                // none is present; e.g. a url with no query and size 300x0 ends with "?w=300".
                val finalUri = Uri.parse(result)
                val builder = finalUri.buildUpon()
                val queryW = finalUri.getQueryParameter("w")
                val queryH = finalUri.getQueryParameter("h")

                if (imagePosition.w > 0 && queryW == null) {
                    builder.appendQueryParameter("w", imagePosition.w.toString())
                }
                if (imagePosition.h > 0 && queryH == null) {
                    builder.appendQueryParameter("h", imagePosition.h.toString())
                }
                result = builder.build().toString()
            }
        } catch (e: Exception) {
            // Any exception makes the result empty rather than the original url.
            result = ""
        }
        return result
    }
}
