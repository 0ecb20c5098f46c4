/*
 * Lets one vertical finger drag move every child together and fade the background, then either
 * dismiss or snap back on release. startsDrag serves both the intercept and touch paths: it
 * records the down point and decides when a move becomes a drag. onTouchEvent then feeds each
 * offset to moveContent and ends the drag on up or cancel.
 */
package com.brilatia.arya.ui.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Drags its content up or down with one finger; let go past a fifth of its height and the
 * listener is told to dismiss, else the content springs back. The progress handed on is the drag
 * distance in pixels (0 when back in place).
 */
class FingerFrameLayout : FrameLayout {

  interface FingerSwipeListener {
    fun onSwipeDismiss()
    fun onSwipeChanged(progress: Float)
    fun onSwipeEnded(progress: Float)
  }

  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  private var finger = true
  private var updateAlpha = true
  private var swipeListener: FingerSwipeListener? = null
  private var downX = 0f
  private var downY = 0f
  private var dragging = false

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  /**
   * Turns dragging on or off (off while the picture is zoomed or the video is full screen).
   */
  fun setFinger(finger: Boolean) {
    this.finger = finger
  }

  /**
   * Whether the background fades with the drag.
   */
  fun setUpdateAlpha(updateAlpha: Boolean) {
    this.updateAlpha = updateAlpha
  }

  fun setOnAlphaChangeListener(swipeListener: FingerSwipeListener) {
    this.swipeListener = swipeListener
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // Once a move counts as a drag, returning true takes the gesture from the children, so later
    // events arrive at onTouchEvent.
    return startsDrag(ev) || super.onInterceptTouchEvent(ev)
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    if (!dragging && !startsDrag(ev)) {
      // Claims the down when dragging is on, even if nothing else handles it; otherwise no later
      // move would reach this view when no child consumed the down.
      return super.onTouchEvent(ev) || ev.actionMasked == MotionEvent.ACTION_DOWN && finger
    }
    // Measured on screen from the down point, so the offset stays right while the children
    // themselves move; positive means downward.
    val progress = ev.rawY - downY
    when (ev.actionMasked) {
      MotionEvent.ACTION_MOVE -> moveContent(progress)
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        dragging = false
        swipeListener?.onSwipeEnded(progress)
        // Example: at height 1000 the threshold is 200, so letting go 250 px up dismisses and 150
        // px down springs back; a cancel always springs back.
        if (ev.actionMasked == MotionEvent.ACTION_UP && abs(progress) > height / 5f) {
          swipeListener?.onSwipeDismiss()
        } else {
          moveContent(0f)
        }
      }
    }
    return true
  }

  private fun startsDrag(ev: MotionEvent): Boolean {
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        downX = ev.rawX
        downY = ev.rawY
        dragging = false
      }
      MotionEvent.ACTION_MOVE -> {
        val dx = ev.rawX - downX
        val dy = ev.rawY - downY
        // One finger must travel vertically more than the slop and more than it travels sideways;
        // the flag resets only on down or at the end.
        if (finger && ev.pointerCount == 1 && abs(dy) > touchSlop && abs(dy) > abs(dx)) {
          dragging = true
        }
      }
    }
    return dragging
  }

  private fun moveContent(progress: Float) {
    for (i in 0 until childCount) {
      getChildAt(i).translationY = progress
    }
    if (updateAlpha) {
      // Example: a 250 px drag at height 1000 gives 255 × 0.75 = 191; past the full height it
      // stays 0.
      background?.alpha = (255 * (1 - (abs(progress) / height).coerceAtMost(1f))).toInt()
    }
    swipeListener?.onSwipeChanged(progress)
  }
}
