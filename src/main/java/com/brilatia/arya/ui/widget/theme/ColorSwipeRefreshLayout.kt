/*
 * Swipe-to-refresh layout whose spinner takes the theme's themeMajorColor once inflation finishes.
 */
package com.brilatia.arya.ui.widget.theme

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilatia.arya.R
import com.brilatia.arya.utils.ColorUtils

open class ColorSwipeRefreshLayout : SwipeRefreshLayout {
  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Runs only from onFinishInflate, so a layout built in code with these constructors never gets
    // this color.
    setColorSchemeColors(
      ColorUtils.resolveThemeColor(context, R.attr.themeMajorColor)
    )
  }

  fun getView(): View {
    return this
  }
}
