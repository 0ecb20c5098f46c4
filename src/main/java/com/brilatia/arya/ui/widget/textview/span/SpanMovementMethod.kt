/*
 * A link-aware movement method, shared as one lazily created instance. On touch down it selects
 * the ClickableSpan under the finger; on touch up it runs the span's onClick, and on either it
 * marks a RichTextView's linkHit. Touches off a link clear the selection, still go to Touch for
 * scrolling, and return false. All other actions go only to Touch.
 */
package com.brilatia.arya.ui.widget.textview.span

import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.Touch
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import com.brilatia.arya.ui.widget.textview.RichTextView

class SpanMovementMethod : LinkMovementMethod() {

    companion object {
        private val instance by lazy { SpanMovementMethod() }
        fun getMovementMethod() = instance
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        // Other actions go straight to Touch.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt()
            val y = event.y.toInt()

            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll.
            val xx = x - widget.totalPaddingLeft + widget.scrollX
            val yy = y - widget.totalPaddingTop + widget.scrollY

            val layout: Layout = widget.layout
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(yy), xx.toFloat())

            // A zero-length query returns the spans that cover the touched offset.
            val link = buffer.getSpans(offset, offset, ClickableSpan::class.java)

            if (link.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    // When spans overlap, only the first span is acted on.
                    link[0].onClick(widget)
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(
                            buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]))
                }
                if (widget is RichTextView) widget.linkHit = true
            } else {
                Selection.removeSelection(buffer)
                Touch.onTouchEvent(widget, buffer, event)
                // Returns false so the touch is not consumed, and RichTextView reports it as
                // unhandled.
                return false
            }
            return true
        }
        return Touch.onTouchEvent(widget, buffer, event)
    }
}
