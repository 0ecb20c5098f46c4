/*
 * Draws coloured divider rectangles around RecyclerView items, taking each item's layout from
 * subclasses through getDividerConfig by layout position. getItemOffsets reserves each side's
 * thickness outside the item. onDraw runs before the children are drawn and fills that reserved
 * strip just beyond each child's margins. Both methods consult the config for the same position,
 * so it must stay consistent between the layout and draw passes, or lines will overlap items or
 * leave gaps. One Paint is shared, and its colour is reset before every rectangle.
 */
package com.brilatia.arya.ui.widget.divideritem

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class DividerItemDecoration : RecyclerView.ItemDecoration() {
    /**
     * The Paint is created lazily, but the init block forces it at construction and fixes its
     * style to solid fill.
     */
    private val paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    init {
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only children currently attached to the RecyclerView are walked, and each one's config
        // is looked up by its layout position rather than its adapter position.
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            val child : View = parent.getChildAt(i)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            val dividerConfig = getDividerConfig(lp.viewLayoutPosition)
            dividerConfig.leftLine?.also { line ->
                val lineThickness = line.thickness
                // Sides with zero or negative thickness are skipped, so a DividerLine can turn a
                // side off without being null.
                if (lineThickness > 0) {
                    drawLeftLine(
                        child,
                        c,
                        line.color,
                        lineThickness,
                        line.startOffset,
                        line.endOffset
                    )
                }
            }
            dividerConfig.topLine?.also { line ->
                val lineThickness = line.thickness
                if (lineThickness > 0) {
                    drawTopLine(child, c, line.color, lineThickness, line.startOffset, line.endOffset)
                }
            }
            dividerConfig.rightLine?.also { line ->
                val lineThickness = line.thickness
                if (lineThickness > 0) {
                    drawRightLine(
                        child,
                        c,
                        line.color,
                        lineThickness,
                        line.startOffset,
                        line.endOffset
                    )
                }
            }
            dividerConfig.bottomLine?.also { line ->
                val lineThickness = line.thickness
                if (lineThickness > 0) {
                    drawBottomLine(
                        child,
                        c,
                        line.color,
                        lineThickness,
                        line.startOffset,
                        line.endOffset
                    )
                }
            }
        }
    }

    // A non-positive offset extends the line by its thickness so adjacent lines meet at the corners.
    private fun drawBottomLine(
        child: View,
        c: Canvas,
        color: Int,
        dividerThickness: Int,
        leftOffset: Int,
        rightOffset: Int
    ) {
        // Example with child.left 100, no margin and thickness 2: an offset of 0 gives left 98 and
        // right child.right + 2, so the line runs past both corners. A startOffset of 16 gives
        // left 116, and an endOffset of 16 pulls right in to child.right - 16.
        val left : Int = child.left - (child.layoutParams as RecyclerView.LayoutParams).leftMargin +
                (leftOffset.takeIf { it > 0 } ?: -dividerThickness)
        val right : Int = child.right + (child.layoutParams as RecyclerView.LayoutParams).rightMargin +
                (rightOffset.takeIf { it > 0 }?.let {-it } ?: dividerThickness)
        // The strip starts right under the bottom margin, inside the space getItemOffsets reserved
        // for the bottom thickness.
        val top : Int = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
        val bottom : Int = top + dividerThickness
        paint.color = color
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
    }

    private fun drawTopLine(
        child: View,
        c: Canvas,
        color: Int,
        dividerThickness: Int,
        leftOffset: Int,
        rightOffset: Int
    ) {
        val left : Int = child.left - (child.layoutParams as RecyclerView.LayoutParams).leftMargin +
                (leftOffset.takeIf { it > 0 } ?: -dividerThickness)
        val right : Int = child.right + (child.layoutParams as RecyclerView.LayoutParams).rightMargin +
                (rightOffset.takeIf { it > 0 }?.let {-it } ?: dividerThickness)
        // This mirrors the bottom case: the strip ends at the top margin edge and extends upward
        // by the thickness.
        val bottom : Int = child.top - (child.layoutParams as RecyclerView.LayoutParams).topMargin
        val top : Int = bottom - dividerThickness
        paint.color = color
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
    }

    private fun drawLeftLine(child: View, c: Canvas, color: Int, dividerThickness: Int,
                             topOffset: Int, bottomOffset: Int) {
        // Vertical sides apply the same offset rule as horizontal ones, with topOffset and
        // bottomOffset in place of start and end.
        val top = child.top - (child.layoutParams as RecyclerView.LayoutParams).topMargin +
                (topOffset.takeIf { it > 0 } ?: -dividerThickness)
        val bottom = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin +
                (bottomOffset.takeIf { it > 0 }?.let { -it } ?: dividerThickness)
        // The line sits just left of the left margin, filling the inset reserved by
        // getItemOffsets.
        val right = child.left - (child.layoutParams as RecyclerView.LayoutParams).leftMargin
        val left = right - dividerThickness
        paint.color = color
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
    }

    private fun drawRightLine(child: View, c: Canvas, color: Int, dividerThickness: Int, topOffset: Int, bottomOffset: Int) {
        val top = child.top - (child.layoutParams as RecyclerView.LayoutParams).topMargin +
                (topOffset.takeIf { it > 0 } ?: -dividerThickness)
        val bottom = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin +
                (bottomOffset.takeIf { it > 0 }?.let { -it } ?: dividerThickness)
        // The line begins at the outer edge of the right margin and extends outward by the
        // thickness.
        val left : Int = child.right + (child.layoutParams as RecyclerView.LayoutParams).rightMargin
        val right : Int = left + dividerThickness
        paint.color = color
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val lp = view.layoutParams as RecyclerView.LayoutParams
        val layoutPosition = lp.viewLayoutPosition
        val dividerConfig = getDividerConfig(layoutPosition)
        val leftThickness : Int = dividerConfig.leftLine?.thickness ?: 0
        val topThickness : Int = dividerConfig.topLine?.thickness ?: 0
        val rightThickness : Int = dividerConfig.rightLine?.thickness ?: 0
        val bottomThickness : Int = dividerConfig.bottomLine?.thickness ?: 0
        // Each outRect side becomes the inset RecyclerView adds outside the item's margins; a null
        // side contributes 0, and a line's thickness is used as is.
        outRect.set(leftThickness, topThickness, rightThickness, bottomThickness)
    }
    /**
     * This is called for every child in both getItemOffsets and onDraw, so implementations should
     * be cheap and return the same config for a position within a frame.
     */
    abstract fun getDividerConfig(position:Int): DividerConfig
}
