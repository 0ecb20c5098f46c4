/*
 * Builds HTML snippets and copies or creates spans on a Spannable target. The copy methods read
 * every span of one type from a parsed HTML sequence and set it on builder at the same start and
 * end. This means builder must hold the same text at the same offsets. URL spans are replaced by
 * UrlClickableSpan, and linkifyUrls finds plain-text URLs by regex. Each span method leaves
 * builder unchanged when the source is not Spannable.
 */
package com.brilatia.arya.utils.text

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import com.brilatia.arya.ui.widget.textview.span.UrlClickableSpan
import java.util.regex.Pattern

object SpanHelper {
    /**
     * 将字符串封装成删除线
     */
    fun wrapStrikethrough(text: String): String =
            "<strike>$text</strike>"

    /**
     * 将字符中的回车替换为<br/>
     */
    fun convertNewlinesToBr(text: String): String {
        // Only the first replace can match, because it removes every newline; "a\nb" becomes
        // "a<br/>b".
        return text.replace(Regex("\n"), "<br/>")
                .replace(Regex("\n"), "<br />")
                .replace(Regex("\n"), "<br>")
                .replace(Regex("\n"), "<br >")
    }
    /**
    * 解析普通的链接并转成可点击的链接
    */
    fun replaceUrlSpans(context: Context, htmlCharSequence: CharSequence, builder: Spannable) {
        if (htmlCharSequence is Spannable) {
            val spans = htmlCharSequence.getSpans(0, htmlCharSequence.length, URLSpan::class.java)
            if (!spans.isNullOrEmpty()) {
                spans.forEach {
                    // Flags are read from builder for the source's span; if builder does not hold
                    // that span, getSpanFlags returns 0.
                    val flags = builder.getSpanFlags(it)
                    val url = it.url
                    val span =
                            UrlClickableSpan(context, url)
                    builder.setSpan(span, htmlCharSequence.getSpanStart(it), htmlCharSequence.getSpanEnd(it), flags)
                }
            }
        }
    }
    /**
    * 解析指定的颜色字体
    */
    fun copyForegroundColorSpans(htmlCharSequence: CharSequence, builder: Spannable) {
        if (htmlCharSequence is Spannable) {
            val spans = htmlCharSequence.getSpans(0, htmlCharSequence.length, ForegroundColorSpan::class.java)
            if (!spans.isNullOrEmpty()) {
                spans.forEach {
                    // The same span object is set on builder; when builder is the source itself,
                    // setSpan just moves it to the range it already has.
                    builder.setSpan(it, htmlCharSequence.getSpanStart(it), htmlCharSequence.getSpanEnd(it), builder.getSpanFlags(it))
                }
            }
        }
    }
    /**
     * 解析下划线
     */
    fun copyUnderlineSpans(htmlCharSequence: CharSequence, builder: Spannable) {
        if (htmlCharSequence is Spannable) {
            val spans = htmlCharSequence.getSpans(0, htmlCharSequence.length, UnderlineSpan::class.java)
            if (!spans.isNullOrEmpty()) {
                spans.forEach {
                    builder.setSpan(it, htmlCharSequence.getSpanStart(it), htmlCharSequence.getSpanEnd(it), builder.getSpanFlags(it))
                }
            }
        }
    }
    /**
     * 解析删除线
     */
    fun copyStrikethroughSpans(htmlCharSequence: CharSequence, builder: Spannable) {
        if (htmlCharSequence is Spannable) {
            val spans = htmlCharSequence.getSpans(0, htmlCharSequence.length, StrikethroughSpan::class.java)
            if (!spans.isNullOrEmpty()) {
                spans.forEach {
                    builder.setSpan(it, htmlCharSequence.getSpanStart(it), htmlCharSequence.getSpanEnd(it), builder.getSpanFlags(it))
                }
            }
        }
    }
    /**
    * 解析粗体和斜体
    */
    fun copyStyleSpans(htmlCharSequence: CharSequence, builder: Spannable) {
        if (htmlCharSequence is Spannable) {
            // StyleSpan carries both bold and italic, so one pass copies both.
            val spans = htmlCharSequence.getSpans(0, htmlCharSequence.length, StyleSpan::class.java)
            if (!spans.isNullOrEmpty()) {
                spans.forEach {
                    builder.setSpan(it, htmlCharSequence.getSpanStart(it), htmlCharSequence.getSpanEnd(it), builder.getSpanFlags(it))
                }
            }
        }
    }
    /**
    * 解析普通文本的URL链接并转成可点击的链接
    */
    fun linkifyUrls(context: Context, htmlCharSequence: CharSequence, builder: SpannableStringBuilder) {
        if (htmlCharSequence is Spannable) {
            // Matches http or https links that end in a word character, slash or hash, optionally
            // followed by "()". The link must then reach the end of the text, whitespace or one of
            // the listed punctuation marks. The lookahead keeps that trailing mark out of the
            // span.
            val pattern = Pattern.compile("((https?://|http?://)[-\\w;/?:@&=+$\\|\\_.!~*\\|'()\\[\\]%#,\u263A]+[\\w/#](\\(\\))?)(?=$|[\\s',\\|\\(\\).:;?\\-\\[\\]>\\)])")
            val m = pattern.matcher(htmlCharSequence)
            // Each match gets its own clickable span with exclusive-exclusive flags, so text typed
            // at either edge does not extend the link.
            while (m.find()) {
                val url = m.group()
                val span = UrlClickableSpan(context, url)
                builder.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
