/*
 * ViewPager with a switch that blocks swipe paging and a stored default for whether one-argument
 * page changes animate.
 */
package com.brilatia.arya.ui.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

open class CustomViewPager : ViewPager {

  private var noScroll = false
  private var smoothScroll = true

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  fun setSmoothScroll(smoothScroll: Boolean) {
    this.smoothScroll = smoothScroll
  }

  fun setNoScroll(noScroll: Boolean) {
    this.noScroll = noScroll
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    try {
      // With noScroll set, returning false here and in onInterceptTouchEvent leaves touches to the
      // children and stops paging; an IllegalArgumentException from the base class is printed and
      // the event reported unhandled.
      return if (noScroll) false else super.onTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      e.printStackTrace()
    }
    return false
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    try {
      return if (noScroll) false else super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      e.printStackTrace()
    }
    return false
  }

  /**
   * Routes the one-argument call through the smoothScroll flag, which is true by default.
   */
  override fun setCurrentItem(item: Int) {
    super.setCurrentItem(item, smoothScroll)
  }
}
