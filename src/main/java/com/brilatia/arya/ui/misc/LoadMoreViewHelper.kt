/*
 * Gathers stateless view helpers in one object. instance returns the same object, for callers that
 * expect a getter.
 */
package com.brilatia.arya.ui.misc

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brilatia.arya.R
import com.brilatia.arya.utils.image.DrawableTinter
import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * View helpers of the lists and the detail page: the lists' load-more footer, view sizes,
 * compound drawables, tinted icons and the touch foreground.
 */
object LoadMoreViewHelper {

  val instance: LoadMoreViewHelper get() = this

  /**
   * The footer shown under a paged list: loading, failed (tap to retry) or no more.
   */
  fun createLoadMoreView(): LoadMoreView {
    // The ids returned must exist in view_load_more, because the load-more adapter shows and hides
    // those three views by id.
    return object : LoadMoreView() {
      override fun getLayoutId(): Int = R.layout.view_load_more

      override fun getLoadingViewId(): Int = R.id.load_more_loading_view

      override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

      override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
    }
  }

  /**
   * The view's unconstrained size as [width, height].
   */
  fun measure(view: View): IntArray {
    // A size of 0 with UNSPECIFIED puts no limit on the view, so it reports the size its content
    // asks for.
    val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    view.measure(spec, spec)
    return intArrayOf(view.measuredWidth, view.measuredHeight)
  }

  /**
   * Gives the same [width, height] array as measure.
   */
  fun getLocation(view: View): IntArray = measure(view)

  fun setDrawables(textView: TextView, left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
    // setCompoundDrawables draws nothing for a drawable without bounds, so each non-null drawable
    // gets its intrinsic size first; a null leaves that side empty.
    listOf(left, top, right, bottom).forEach { it?.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
    textView.setCompoundDrawables(left, top, right, bottom)
  }

  fun tintIcon(imageView: ImageView, drawable: Drawable, color: Int) {
    imageView.setImageDrawable(DrawableTinter.tintDrawable(drawable, color))
  }

  /**
   * Passing true follows references, so resourceId is the drawable's id. It stays 0 if the theme
   * does not define the attribute.
   */
  fun getForegroundDrawableRes(context: Context): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    return typedValue.resourceId
  }
}
