/*
 * Classifies each click as single or double by comparing its time with the previous click's time.
 * Every click becomes the new reference, so three quick clicks give single, double, double.
 */
package com.brilatia.arya.ui.misc.listener

import android.view.View

abstract class DoubleClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0
    private var currentClickTime: Long = 0
    override fun onClick(v: View) {
        var isDouble = false
        // The very first click always counts as single, because no earlier time is stored yet.
        if (lastClickTime > 0) {
            currentClickTime = System.currentTimeMillis()
            val delta = currentClickTime - lastClickTime
            // Two clicks within 400 ms count as a double click
            if (delta < 400) {
                isDouble = true
            }
        }
        lastClickTime = System.currentTimeMillis()
        // A single click is reported immediately, so a double click first produces onSingleClick
        // and then onDoubleClick.
        if (isDouble) {
            onDoubleClick()
        } else {
            onSingleClick()
        }
    }

    abstract fun onDoubleClick()
    abstract fun onSingleClick()

}
