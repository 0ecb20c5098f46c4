/*
 * Recycler view holder base that keeps any item object on the item view's tag and gives empty
 * hooks for torrent-asset status and download-task updates.
 */
package com.brilatia.arya.ui.base.viewholder

import android.view.View
import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.chad.library.adapter.base.BaseViewHolder

abstract class IBaseViewMultiHolder(itemView: View) : BaseViewHolder(itemView) {

  open fun setItemTag(o: Any) {
    itemView.tag = o
  }

  /**
   * Returns whatever is on the view tag, null if nothing set it.
   */
  protected val itemTag: Any?
    get() = itemView.tag

  open fun onTorrentAssetStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {}

  open fun onDownloadTask(downloadTask: DownloadTask) {}

}
