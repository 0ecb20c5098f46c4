/*
 * Glide transformation that blurs an image cheaply. It first draws the source into a bitmap shrunk
 * by the sampling factor, then blurs that small copy: with RenderScript on API 18 and up, and with
 * FastBlur on older devices or when RenderScript throws. Equality, hashCode and the disk cache key
 * depend only on radius and sampling, so Glide treats instances with the same values as one
 * transformation and can reuse cached results.
 */
package com.brilatia.arya.model.net.glide.trans

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.renderscript.RSRuntimeException
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import jp.wasabeef.glide.transformations.internal.FastBlur
import jp.wasabeef.glide.transformations.internal.RSBlur

class BlurTransformation(private val mContext: Context, private val radius: Int, private val sampling: Int) : BitmapTransformation() {
    companion object {
        private val ID: String by lazy {
            BlurTransformation::class.java.name
        }
    }

    private val bitmapPool: BitmapPool by lazy {
        Glide.get(mContext).bitmapPool
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Integer division, so sampling must be at least 1; zero throws ArithmeticException. For
        // example, a 1000x600 source with sampling 4 gives a 250x150 target bitmap.
        val scaledWidth = width / sampling
        val scaledHeight = height / sampling
        var bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
        with(Canvas(bitmap)) {
            // Scaling the canvas down by the same factor makes the full-size source fit the
            // smaller bitmap, e.g. 0.25 on both axes for sampling 4.
            scale(1 / sampling.toFloat(), 1 / sampling.toFloat())
            val paint = Paint()
            paint.flags = Paint.FILTER_BITMAP_FLAG
            drawBitmap(toTransform, 0f, 0f, paint)
        }
        // blur with RenderScript where available, falling back to FastBlur
        bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                RSBlur.blur(mContext, bitmap, radius)
            } catch (e: RSRuntimeException) {
                FastBlur.blur(bitmap, radius, true)
            }
        } else {
            FastBlur.blur(bitmap, radius, true)
        }
        return bitmap
    }

    override fun hashCode(): Int {
        // Radius 25 and sampling 3 add 25030 to the hash of the class name.
        return ID.hashCode() + radius * 1000 + sampling * 10
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BlurTransformation) {
            return false
        }

        return other.radius == radius && other.sampling == sampling
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val s = "$ID$radius$sampling"
        messageDigest.update(s.toByteArray(CHARSET))
    }
}
