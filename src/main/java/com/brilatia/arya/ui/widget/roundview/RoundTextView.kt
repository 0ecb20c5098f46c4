/*
 * Draws the label on its own GradientDrawable, which the setters change in place. The drawable
 * becomes the background at construction unless the layout gave one, and setBackgroundColor puts
 * it back. Measuring can square the view, and layout can round the ends to half the height.
 */
package com.brilatia.arya.ui.widget.roundview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A label on a rounded background: its colour, stroke (in the text colour) and corner radius (dp)
 * are set in code.
 */
class RoundTextView : AppCompatTextView {
  private val roundBackground = GradientDrawable()
  private var isWidthHeightEqual = false
  private var isRadiusHalfHeight = false

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    if (background == null) {
      background = roundBackground
    }
  }

  override fun setBackgroundColor(color: Int) {
    roundBackground.setColor(color)
    background = roundBackground
  }

  fun setStrokeWidth(strokeWidth: Int) {
    // Reads the text colour at call time, so a later text colour change leaves the stroke as it
    // was.
    roundBackground.setStroke(strokeWidth, currentTextColor)
  }

  fun setCornerRadius(cornerRadius: Int) {
    // Example: 8 at density 2 gives a 16 px radius.
    roundBackground.cornerRadius = cornerRadius * resources.displayMetrics.density
  }

  fun setIsWidthHeightEqual(isWidthHeightEqual: Boolean) {
    this.isWidthHeightEqual = isWidthHeightEqual
    requestLayout()
  }

  fun setIsRadiusHalfHeight(isRadiusHalfHeight: Boolean) {
    this.isRadiusHalfHeight = isRadiusHalfHeight
    requestLayout()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    if (isWidthHeightEqual && measuredWidth > 0 && measuredHeight > 0) {
      val side = maxOf(measuredWidth, measuredHeight)
      // Example: a 40×24 measure becomes 40×40.
      setMeasuredDimension(side, side)
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    if (isRadiusHalfHeight) {
      // Runs after every layout, so while the flag is on it overrides any radius from
      // setCornerRadius.
      roundBackground.cornerRadius = height / 2f
    }
  }
}
