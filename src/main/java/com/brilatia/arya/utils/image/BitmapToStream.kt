/*
 * Encodes a bitmap to PNG in memory and returns a stream over the encoded bytes.
 */
package com.brilatia.arya.utils.image

import android.graphics.Bitmap

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

object BitmapToStream {

    fun toPngStream(bm: Bitmap): InputStream {

        val bao = ByteArrayOutputStream()
        // PNG is lossless, so quality 100 is ignored.
        bm.compress(Bitmap.CompressFormat.PNG, 100, bao)
        return ByteArrayInputStream(bao.toByteArray())
    }
}
