/*
 * A TextView that renders HTML-derived spans and, when rtvCollapseEnabled is set, truncates its
 * text to fit either maxLines or its measured height. The text ends in an ellipsis followed by the
 * last suffixLength characters of the text. Each onMeasure restores fullText, measures, and if the
 * layout overflows calls applyEllipsis to rebuild the shown text. applyEllipsis turns
 * captureFullText off so that its own setText calls do not replace fullText. Touches are routed
 * through SpanMovementMethod, which sets linkHit. Until a click listener is set, onTouchEvent
 * consumes only touches that land on a link.
 */
package com.brilatia.arya.ui.widget.textview

import android.content.Context
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.brilatia.arya.R
import com.brilatia.arya.ui.widget.textview.span.SpanMovementMethod
import com.brilatia.arya.utils.DisplayUtils
import com.brilatia.arya.utils.text.HtmlUtils
import com.brilatia.arya.utils.text.SpanHelper

class RichTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Given in dp; readAttributes converts it to pixels only when it is used as the attribute
         * default.
         */
        private const val DEFAULT_TEXT_SIZE = 18f
        private const val DEFAULT_COLLAPSED_LINES = 1
        /**
         * With 0, no trailing characters are kept after the ellipsis.
         */
        private const val DEFAULT_SUFFIX_LENGTH = 0
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Set by SpanMovementMethod when a touch lands on a ClickableSpan, and reset at the start of
     * every touch event.
     */
    var linkHit = false

    private var fallbackTextSize = DEFAULT_TEXT_SIZE
    /**
     * Mirrors the line limit only while collapse is enabled; 0 means isOverMaxLines never
     * triggers.
     */
    private var maxLines = 0
    private var collapsedLines = DEFAULT_COLLAPSED_LINES
    private var suffixLength = DEFAULT_SUFFIX_LENGTH
    private var textSizePx = 0
    private var collapseEnabled = false
    private var truncated = false
    /**
     * True when the last measured width mode was EXACTLY; setText then requests a layout so
     * truncation is redone for the new text.
     */
    private var exactWidth = false
    private var interceptTouch = true
    /**
     * False only while applyEllipsis writes truncated text.
     */
    private var captureFullText = true

    private var ellipsis: CharSequence? = null
    /**
     * Untruncated text; each measure restarts from it so an earlier ellipsis is never measured
     * again. It starts as the text the layout gave, which the super constructor has already set.
     */
    private var fullText: CharSequence = text

    init {
        movementMethod = SpanMovementMethod.getMovementMethod()
        readAttributes(attrs)
    }

    fun isTruncated(): Boolean = truncated

    private fun readAttributes(attrs: AttributeSet?) {
        textSizePx = textSize.toInt()
        // A view built in code has no attrs, so only the defaults apply and collapse stays off.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.RichTextView)
            fallbackTextSize = typedArray.getDimension(R.styleable.RichTextView_rtvFallbackTextSize, DisplayUtils.dipToPx(context, DEFAULT_TEXT_SIZE).toFloat())
            collapsedLines = typedArray.getInt(R.styleable.RichTextView_rtvCollapsedLines, DEFAULT_COLLAPSED_LINES)
            suffixLength = typedArray.getInt(R.styleable.RichTextView_rtvSuffixLength, DEFAULT_SUFFIX_LENGTH)
            ellipsis = typedArray.getText(R.styleable.RichTextView_rtvEllipsis)
            collapseEnabled = typedArray.getBoolean(R.styleable.RichTextView_rtvCollapseEnabled, false)
            typedArray.recycle()
        }
        if (ellipsis == null) {
            ellipsis = "..."
        }
    }

    /**
     * linkHit is cleared before super runs because the movement method sets it during that call.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        linkHit = false
        val result = super.onTouchEvent(event)
        // When intercepting, a touch off any link is reported as unhandled, so it can reach the
        // parent.
        return if (interceptTouch) linkHit else result
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        // Any listener, even null, switches the view to normal touch consumption.
        interceptTouch = false
    }

    override fun setOnLongClickListener(listener: OnLongClickListener?) {
        super.setOnLongClickListener(listener)
        interceptTouch = false
    }

    override fun setMaxLines(maxlines: Int) {
        if (collapseEnabled) {
            // An unchanged value skips super, avoiding a redundant relayout; the recorded value
            // drives isOverMaxLines.
            if (maxLines != maxlines) {
                maxLines = maxlines
                super.setMaxLines(maxlines)
            }
        } else {
            super.setMaxLines(maxlines)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        truncated = false
        if (collapseEnabled) {
            try {
                // Restoring the untruncated text first means an ellipsis left by an earlier pass
                // is never measured again.
                setText(fullText)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                exactWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY
                // There is no layout before the first layout pass, so nothing is truncated.
                val layout = layout ?: return
                // For example, maxLines 3 with a 5-line layout, or text taller than the height
                // minus vertical padding.
                if (isOverMaxLines(layout) || isOverHeight(layout)) {
                    truncated = true
                    applyEllipsis(layout)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // applyEllipsis may have thrown with capture off; later texts must be captured again.
                captureFullText = true
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun hasFocusable(): Boolean = false

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (collapseEnabled) {
            // A null text is stored as empty, so fullText is never null.
            if (captureFullText) fullText = text ?: ""
            super.setText(text, type)
            // Without this, a fixed-width view might not re-measure, and the new text would not be
            // truncated.
            if (exactWidth) requestLayout()
        } else {
            super.setText(text, type)
        }
    }

    fun setHtmlText(strText: CharSequence) {
        // Empty input is set unchanged and skips HTML parsing.
        val text: CharSequence = if (strText.isNotEmpty()) {
            val html = HtmlUtils.fromHtml(SpanHelper.convertNewlinesToBr(strText.toString()).toString())
            val builder = SpannableStringBuilder(html)
            // Every span is dropped, then only colour, underline, strikethrough and style spans
            // are copied back. URL spans are replaced, and plain URLs are linkified.
            builder.clearSpans()
            SpanHelper.copyForegroundColorSpans(html, builder)
            SpanHelper.copyUnderlineSpans(html, builder)
            SpanHelper.copyStrikethroughSpans(html, builder)
            SpanHelper.copyStyleSpans(html, builder)
            SpanHelper.replaceUrlSpans(context, html, builder)
            SpanHelper.linkifyUrls(context, html, builder)
            builder
        } else strText
        setText(text)
    }

    private fun isOverMaxLines(layout: Layout): Boolean =
            layout.lineCount > maxLines && maxLines > 0

    private fun isOverHeight(layout: Layout): Boolean =
            layout.height > measuredHeight - paddingBottom - paddingTop

    // Cuts the full text at the last visible line so that the ellipsis and the
    // last suffixLength characters still fit on it.
    private fun applyEllipsis(layout: Layout) {
        // For example, "Hello world!" with suffixLength 1 gives "!".
        val suffix = fullText.subSequence(fullText.length - suffixLength, fullText.length)
        val viewWidth = layout.width - paddingLeft - paddingRight
        val targetLine = maxOf(1, findOverflowLine(layout)) - 1
        val lineWidth = layout.getLineWidth(targetLine).toInt()
        val lineEnd = layout.getLineEnd(targetLine)
        // The extra pixel covers rounding from toInt.
        val additionalWidth = (Layout.getDesiredWidth(ellipsis, paint) + Layout.getDesiredWidth(suffix, paint)).toInt() + 1

        captureFullText = false
        var wrappedText: CharSequence
        var trimmedText: CharSequence = ""

        // Here the last line plus the ellipsis and suffix is too wide. With viewWidth 300,
        // lineWidth 280 and additionalWidth 40, at least 20 px must be freed from the end of the
        // line.
        if (lineWidth + additionalWidth > viewWidth) {
            wrappedText = fullText.subSequence(0, lineEnd)
            val trimLength = measureTrimLength(
                    lineWidth + additionalWidth - viewWidth,
                    wrappedText
            )
            wrappedText = wrappedText.subSequence(0, lineEnd - trimLength)
        } else if (ellipsis?.isNotEmpty() == true) {
            val trimLength = lineEnd - (ellipsis?.length ?: 0)
            wrappedText = fullText.subSequence(0, trimLength)
            trimmedText = fullText.subSequence(trimLength, lineEnd).toString().trim()
        } else {
            wrappedText = fullText.subSequence(0, lineEnd)
        }

        // capture is off here, so this setText leaves fullText intact.
        setText(wrappedText)
        if (trimmedText.isNotEmpty()) append(trimmedText)
        append(ellipsis)
        append(suffix)
        captureFullText = true
    }

    private fun findOverflowLine(layout: Layout): Int {
        val availableHeight = measuredHeight - paddingTop - paddingBottom
        for (line in 0 until layout.lineCount) {
            // The first line whose bottom falls below the content area is the overflow line; if
            // none does, lineCount is returned.
            if (availableHeight < layout.getLineBottom(line)) return line
        }
        return layout.lineCount
    }

    // Returns how many chars to drop from the end to free at least the given width,
    // never cutting inside a non-style span.
    private fun measureTrimLength(width: Int, sequence: CharSequence): Int {
        if (TextUtils.isEmpty(sequence)) return 0

        val linkRanges = collectLinkRanges(sequence)
        val charSequence = sequence.toString()
        var desiredWidth = 0
        // The loop works in code points, so surrogate pairs are never split.
        var codePointCount = charSequence.codePointCount(0, sequence.length)

        // Code points are dropped from the end one at a time until the removed tail measures at
        // least the requested width.
        while (codePointCount > 0 && width > desiredWidth) {
            codePointCount--
            var offset = charSequence.offsetByCodePoints(0, codePointCount)
            val range = findSpanContaining(linkRanges, offset)
            // An offset inside a kept span jumps to the span's start, so the whole span is removed
            // at once.
            if (range != null) {
                offset = range.lower
                codePointCount = charSequence.codePointCount(0, offset)
            }
            desiredWidth = Layout.getDesiredWidth(sequence.subSequence(offset, sequence.length), paint).toInt()
        }
        // The remaining code-point count is turned back into a char offset; for example, keeping
        // 40 of 45 chars returns 5.
        return sequence.length - charSequence.offsetByCodePoints(0, codePointCount)
    }

    /**
     * Only the first matching range is used.
     */
    private fun findSpanContaining(spans: List<Range<Int>>, offset: Int): Range<Int>? =
            if (spans.isEmpty()) null else spans.firstOrNull { it.contains(offset) }

    private fun collectLinkRanges(sequence: CharSequence): List<Range<Int>> {
        val spannable = SpannableStringBuilder.valueOf(sequence)
        val spans = spannable.getSpans(0, spannable.length, CharacterStyle::class.java)
        if (spans.isNullOrEmpty()) return ArrayList()

        // StyleSpans such as bold may be cut, but any other CharacterStyle (colour, underline,
        // clickable) is kept whole.
        return spans.filter { it !is StyleSpan }
                .map { Range(spannable.getSpanStart(it), spannable.getSpanEnd(it)) }
    }

    /**
     * A half-open range: lower is included and upper is excluded.
     */
    class Range<T : Comparable<T>>(val lower: T, private val upper: T) {
        operator fun contains(value: T): Boolean = value >= lower && value < upper
    }
}
