/*
 * Models one row of the download list: a header row or a task row for the in-progress and
 * completed sections, chosen by TaskType, whose id becomes the view type.
 */
package com.brilatia.arya.ui.fragment.bean

import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.R
import com.chad.library.adapter.base.entity.MultiItemEntity

class DownloadTaskMulti(val taskType: TaskType) : MultiItemEntity {

    var taskInfo: DownloadTask? = null

    /**
     * Raw progress counters, both 0 until set.
     */
    var progress = 0

    var maxProgress = 0

    enum class TaskType(val itemType: Int, val itemResId: Int) {
        DownloadIngHead(1, R.layout.item_frag_download_ing_head),
        DownloadIngItem(2, R.layout.item_frag_download_ing),
        DownloadCompleteHead(3, R.layout.item_frag_download_completed_head),
        DownloadCompleteItem(4, R.layout.item_frag_download_completed)
    }

    override fun getItemType(): Int {
        return taskType.itemType
    }
}
