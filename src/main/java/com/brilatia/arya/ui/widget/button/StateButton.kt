/*
 * Adds nothing to AppCompatButton but a type that layouts and subclasses can name.
 */
package com.brilatia.arya.ui.widget.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The button under DownloadButton and the list rows' install and uninstall buttons; its look
 * per state comes from the background that the layout gives it.
 */
open class StateButton : AppCompatButton {
  constructor(context: Context) : super(context)

  /**
   * Layout inflation calls the constructor that takes attrs, so it must stay for use in XML.
   */
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
