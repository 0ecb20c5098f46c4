/*
 * Fills a view with the XML color if one was set, or otherwise a theme color picked by the
 * immersive-status-bar setting, or transparent when flagged translucent. It resizes itself to the
 * status bar height once attached, and below KitKat it is hidden and never painted.
 */
package com.brilatia.arya.ui.widget.theme

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.brilatia.arya.R
import com.brilatia.arya.ui.misc.setting.Settings
import com.brilatia.arya.utils.ColorUtils
import com.brilatia.arya.utils.DisplayUtils

/**
 * A view that fills the status bar area with a theme color (or a color given in XML).
 */
class ColorStatusBarView : View {

  private var statusBarColor: Int = -1
  private var translucentBackground: Boolean = false
  val view: View
    get() = this

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr) {
    // The typed array is recycled right after this single read, and statusBarColor must be set
    // before updateBackgroundColor runs below, because that method checks the field.
    context.obtainStyledAttributes(
      attrs,
      R.styleable.ColorStatusBarView
    ).apply {
      statusBarColor = getColor(R.styleable.ColorStatusBarView_csbvStatusBarColor, -1)
    }.recycle()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      updateBackgroundColor(context)
      visibility = View.VISIBLE
    } else {
      visibility = View.GONE
    }
  }

  /**
   * Sizes the view to the height of the status bar.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      layoutParams.apply {
        // Layout params exist only once a parent has added the view, which is why the height is
        // written here and not in the constructor.
        height = DisplayUtils.readStatusBarHeight(context)
      }
    }
  }

  /**
   * Repaints at once, but has no visible effect when an XML color was given, since that color
   * takes precedence.
   */
  fun setIsBackgroundTranslucentColor(isTranslucent: Boolean) {
    this.translucentBackground = isTranslucent
    updateBackgroundColor(context)
  }

  private fun updateBackgroundColor(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // -1 means no color was given in XML, so the theme decides
      val statusBarColor =
        statusBarColor
          .takeIf {
            statusBarColor != -1
          }
          ?: if (!translucentBackground) {
            try {
              // With the immersive setting on the color is colorPrimary, otherwise
              // colorPrimaryDark; if reading the setting throws, the catch falls back to
              // colorPrimaryDark.
              if (Settings.getInstance().isImmersiveStatusBar) {
                ColorUtils.resolveThemeColor(
                  context,
                  R.attr.colorPrimary
                )
              } else {
                ColorUtils.resolveThemeColor(
                  context,
                  R.attr.colorPrimaryDark
                )
              }
            } catch (e: Exception) {
              e.printStackTrace()
              ColorUtils.resolveThemeColor(
                context,
                R.attr.colorPrimaryDark
              )
            }
          } else {
            ContextCompat.getColor(context, R.color.transparent)
          }
      setBackgroundColor(statusBarColor)
    }
  }
}
