/*
 * Switches the what's-new text between 4 lines and the full text, using a Boolean tag on the arrow
 * layout as its state. The tag is set only after bindWhatNew's 300 ms truncation check, so taps
 * before then do nothing.
 */
package com.brilatia.arya.ui.activity.misc

import android.view.View
import android.widget.FrameLayout

import com.brilatia.arya.ui.widget.imageview.ArrowImageView
import com.brilatia.arya.ui.widget.textview.RichTextView

internal class WhatNewToggleListener(
    private val layout: FrameLayout,
    private val richText: RichTextView,
    private val arrow: ArrowImageView,
    private val description: String,
) : View.OnClickListener {
  override fun onClick(v: View) {
    val expand = layout.getTag() as? Boolean
    if (expand != null) {
      if (expand) {
        richText.setMaxLines(Int.MAX_VALUE)
        arrow.setState(ArrowImageView.State.Bottom)
      } else {
        richText.setMaxLines(4)
        arrow.setState(ArrowImageView.State.Right)
      }
      layout.setTag(!expand)
      // Sets the HTML again so the new line limit takes effect.
      richText.setHtmlText(description)
    }
  }
}
