/*
 * Only LinearLayout's two inflation constructors are added here; the view's layout and drawing are
 * LinearLayout's own.
 */
package com.brilatia.arya.ui.widget.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout whose rounded look comes from the shape background that the layout gives it.
 */
class RoundLinearLayout : LinearLayout {
  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
