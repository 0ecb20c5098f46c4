/*
 * Calls GlideDiskCache.pauseRequests while a RecyclerView is being dragged or is settling after a
 * fling. It calls resumeRequests once scrolling goes idle, so image requests are held back during
 * motion.
 */
package com.brilatia.arya.ui.misc.listener

import androidx.recyclerview.widget.RecyclerView
import com.brilatia.arya.model.net.glide.GlideDiskCache

class GlideScrollListener: RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val context = recyclerView.context
        when(newState){
            RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                GlideDiskCache.pauseRequests(context)
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                GlideDiskCache.resumeRequests(context)
            }
        }
    }
}
