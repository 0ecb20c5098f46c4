/*
 * Switches the description between a 4-line collapsed view and the full text. The state is a
 * Boolean tag on the arrow layout: true expands the text, turns the arrow down and shows the
 * expand area, and the tag then flips for the next tap.
 */
package com.brilatia.arya.ui.activity.misc

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.brilatia.arya.ui.widget.imageview.ArrowImageView
import com.brilatia.arya.ui.widget.textview.RichTextView

internal class ExpandToggleListener(
    private val layout: FrameLayout,
    private val richText: RichTextView,
    private val arrow: ArrowImageView,
    private val expandLayout: LinearLayout,
    private val description: String,
) : View.OnClickListener {
  override fun onClick(v: View) {
    // Without a Boolean tag, a tap does nothing.
    val expand = layout.getTag() as? Boolean
    if (expand != null) {
      if (expand) {
        richText.setMaxLines(Int.MAX_VALUE)
        arrow.setState(ArrowImageView.State.Bottom)
        expandLayout.visibility = View.VISIBLE
      } else {
        richText.setMaxLines(4)
        arrow.setState(ArrowImageView.State.Right)
        expandLayout.visibility = View.GONE
      }
      layout.setTag(!expand)
      // Sets the HTML again after changing the line limit, so the text is laid out under the new
      // limit.
      richText.setHtmlText(description)
      layout.setVisibility(View.VISIBLE)
    }
  }
}
