/*
 * Renders a NestedScrollView into one bitmap as tall as all its children together, first painting
 * each child's background white, which stays after the capture.
 */
package com.brilatia.arya.utils.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

import androidx.core.widget.NestedScrollView

import java.lang.ref.WeakReference

object ScrollCapture {
    fun captureScrollView(nestedScrollView: NestedScrollView): WeakReference<Bitmap> {
        var height = 0
        for (i in 0 until nestedScrollView.childCount) {
            height += nestedScrollView.getChildAt(i).height
            val child: View = nestedScrollView.getChildAt(i)
            child.setBackgroundColor(Color.WHITE)
        }

        // A zero width or zero total height makes createBitmap throw.
        val pageBitmap = Bitmap.createBitmap(nestedScrollView.width, height,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(pageBitmap)
        nestedScrollView.draw(canvas)
        // Only a weak reference is returned, so callers must take a strong reference at once or
        // the bitmap can be collected.
        return WeakReference(pageBitmap)
    }
}
