/*
 * Backs a list that mixes two section headers with rows for in-progress and completed download
 * tasks. The init block registers one layout per TaskType, and the library calls convert, which
 * hands each row to bindTaskItem. bindTaskItem keeps one view-holder object per row view in the
 * BaseViewHolder's associatedObject, creating it only on first bind and reusing it afterwards.
 * Task rows get a reference back to this adapter. showDeleteTaskDialog finds the task in the
 * current data, asks the user to confirm, and then calls DownloadManagerHelper.deleteTask.
 */
package com.brilatia.arya.ui.fragment.adapter

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.checkbox.isCheckPromptChecked
import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.R
import com.brilatia.arya.ui.fragment.bean.DownloadTaskMulti
import com.brilatia.arya.ui.fragment.view_holder.DownloadCompleteHeadViewHolder
import com.brilatia.arya.ui.fragment.view_holder.DownloadCompleteViewHolder
import com.brilatia.arya.ui.fragment.view_holder.DownloadIngHeadViewHolder
import com.brilatia.arya.ui.fragment.view_holder.DownloadIngViewHolder
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DownloadTaskListAdapter(data: MutableList<DownloadTaskMulti>) : BaseMultiItemQuickAdapter<DownloadTaskMulti, BaseViewHolder>(data) {

    /**
     * Each TaskType supplies both its view-type id and its layout, so adding an enum constant is
     * enough to register a new row layout.
     */
    init {
        DownloadTaskMulti.TaskType.values().forEach {
            addItemType(it.itemType, it.itemResId)
        }
    }

    /**
     * The !! turns a null helper or item from the library into a NullPointerException instead of
     * binding nothing.
     */
    override fun convert(helper: BaseViewHolder?, item: DownloadTaskMulti?) {
        bindTaskItem(helper!!, item!!)
    }

    /**
     * Linear scan that returns the first row whose task id matches, or -1. Header rows have a null
     * taskInfo, so task?.id is null there and never equals a real id.
     */
    fun indexOfTaskId(taskId: String): Int {
        data.forEachIndexed { i, item ->
            val task = item.taskInfo
            if (task?.id == taskId) {
                return i
            }
        }
        return -1
    }

    /**
     * For each row type, a holder is created only when none is attached yet. The following
     * is-check means that if a holder of a different class is already attached, the row is not
     * bound at all.
     */
    protected fun bindTaskItem(helper: BaseViewHolder, item: DownloadTaskMulti) {
        var holder = helper.associatedObject
        val task = item.taskInfo
        when (item.taskType) {
            DownloadTaskMulti.TaskType.DownloadIngHead -> {
                if (holder == null) {
                    holder = DownloadIngHeadViewHolder(mContext, helper)
                    helper.associatedObject = holder
                }
                if (holder is DownloadIngHeadViewHolder) {
                    // The in-progress header takes its count from item.progress, while the
                    // completed header below reads item.maxProgress.
                    holder.bindCount(item.progress)
                }
            }
            DownloadTaskMulti.TaskType.DownloadIngItem -> {
                if (holder == null) {
                    holder = DownloadIngViewHolder(mContext, helper)
                    helper.associatedObject = holder
                }
                // Task rows with a null taskInfo keep their previous content, because binding is
                // skipped.
                if (holder is DownloadIngViewHolder && task != null) {
                    holder.setDownloadTaskListAdapter(this)
                    holder.bindDownloadTask(task)
                }
            }
            DownloadTaskMulti.TaskType.DownloadCompleteHead -> {
                if (holder == null) {
                    holder = DownloadCompleteHeadViewHolder(mContext, helper)
                    helper.associatedObject = holder
                }
                if (holder is DownloadCompleteHeadViewHolder) {
                    holder.bindCount(item.maxProgress)
                }
            }
            DownloadTaskMulti.TaskType.DownloadCompleteItem -> {
                if (holder == null) {
                    holder = DownloadCompleteViewHolder(mContext, helper)
                    helper.associatedObject = holder
                }
                if (holder is DownloadCompleteViewHolder && task != null) {
                    holder.setDownloadTaskListAdapter(this)
                    holder.bindDownloadTask(task)
                }
            }
        }
    }

    /**
     * Unlike indexOfTaskId, this scan does not stop early, so taskIndex ends as the last matching
     * row. It stays -1 when the task is absent, and then no dialog is shown.
     */
    fun showDeleteTaskDialog(downloadTask: DownloadTask) {
        var taskIndex = -1
        data.forEachIndexed { index, item ->
            val task = item.taskInfo
            if (task?.id == downloadTask.id) {
                taskIndex = index
            }
        }
        val count = data.size
        // Only ask when the task is still part of the list
        if (taskIndex != -1 && taskIndex < count) {
            MaterialDialog(mContext).show {
                title(R.string.delete_download_task)
                if (downloadTask.fileName.isNotEmpty()) {
                    message(text = downloadTask.fileName)
                }
                // The checkbox starts checked. Its state at the moment of confirmation becomes the
                // third argument to deleteTask.
                checkBoxPrompt(res = R.string.delete_download_file, isCheckedDefault = true, onToggle = null)
                negativeButton(android.R.string.cancel)
                positiveButton(android.R.string.ok) {
                    DownloadManagerHelper.deleteTask(mContext, downloadTask.id, isCheckPromptChecked())
                }
            }
        }
    }
}
