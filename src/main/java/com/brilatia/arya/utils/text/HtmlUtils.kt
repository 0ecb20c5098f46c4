/*
 * Holds small text helpers: string array lookup, HTML parsing that picks the API by platform
 * version, Long parsing that tolerates bad input, and font-color wrapping.
 */
package com.brilatia.arya.utils.text

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import com.brilatia.arya.utils.ColorUtils

object HtmlUtils {
    fun getStringArray(context: Context, stringId: Int): Array<String> {
        return context.resources.getStringArray(stringId)
    }

    fun fromHtml(source: String): CharSequence {
        // Empty input is returned as it is, without parsing.
        if (source.isEmpty()) {
            return source
        }

        val spanned: Spanned
        // Legacy mode on N and later parses with the same block spacing as the older
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            spanned = Html.fromHtml(source)
        }
        return spanned
    }
    fun parseLongOrNull(num: String): Long? {
        try {
            return num.toLong()
        } catch (e: Exception) {
            // Any parse failure, including overflow or blank text, yields null.
            return null
        }
    }
    /**
     * 为文字添加颜色
     */
    fun wrapWithColor(text: CharSequence, color: Int): String {
        val colorStr = ColorUtils.instance.toHexString(color)
        return "<font color='$colorStr'>$text</font>"
    }
}
