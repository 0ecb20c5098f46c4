/*
 * Loads theme-aware vector drawables and recolors any drawable through the compat tint API,
 * falling back to a color filter before API 21.
 */
package com.brilatia.arya.utils.image

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

object DrawableTinter {
    fun loadVectorDrawable(mContext: Context, resId: Int): VectorDrawableCompat? {
        return VectorDrawableCompat.create(mContext.resources, resId, mContext.theme)
    }

    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        // mutate() keeps the tint off other drawables sharing this resource's state; callers must
        // use the returned wrapper, not the original.
        val wrappedDrawable = DrawableCompat.wrap(drawable.mutate())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(wrappedDrawable, color)
        } else {
            // SRC_IN keeps the drawable's alpha and replaces its color.
            wrappedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        return wrappedDrawable
    }
}
