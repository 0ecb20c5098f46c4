/*
 * Base for Glide drawable listeners that moves both outcomes of a load onto the main thread.
 * Subclasses supply handleResource and handleFailure, and each callback posts one of them through
 * ThreadUtils instead of running it on Glide's calling thread. Both callbacks return false, so
 * Glide still does its usual target handling as well.
 */
package com.brilatia.arya.model.net.glide.listener

import android.graphics.drawable.Drawable
import com.brilatia.arya.utils.thread.ThreadUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

abstract class DrawableRequestListener : RequestListener<Drawable> {

    override fun onLoadFailed(exception: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // The exception, model and target are dropped here; handleFailure receives no arguments.
        ThreadUtils.instance.runOnMainThread(Runnable {
            handleFailure()
        })
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        ThreadUtils.instance.runOnMainThread(Runnable {
            handleResource(resource)
        })
        return false
    }

    protected abstract fun handleResource(resource: Drawable)

    protected abstract fun handleFailure()
}
