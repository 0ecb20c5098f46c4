/*
 * Lists crash log files: each row shows the file name plus its last-modified time and size, and
 * tapping it opens the file. Binding goes from convert to the inner holder, which keeps the two
 * text views.
 */
package com.brilatia.arya.ui.fragment.adapter

import android.view.View
import android.widget.TextView
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.utils.progress.DateUtils
import com.brilatia.arya.utils.progress.FormatUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File

class CrashLogListAdapter(data: MutableList<File>?) :
    BaseQuickAdapter<File, CrashLogListAdapter.CrashFileListViewHolder>(R.layout.item_frag_crash_list, data) {

    override fun convert(helper: CrashFileListViewHolder, item: File) {
        helper.setItemTag(item)
    }

    inner class CrashFileListViewHolder(itemView: View) :
        IBaseViewMultiHolder(itemView) {

        private val crashName: TextView = itemView.findViewById(R.id.crash_name_tv)
        private val crashInfo: TextView = itemView.findViewById(R.id.crash_info_tv)

        /**
         * java.io.File returns 0 for both lastModified and length when the file is gone, so such a
         * row shows time zero and a zero size.
         */
        fun setItemTag(dateItem: File) {
            super.setItemTag(dateItem)
            val dateString = DateUtils.formatTimeMillis(dateItem.lastModified(), "yyyy-MM-dd HH:mm:ss")
            val sizeString = FormatUtils.formatFileSize(dateItem.length())

            crashName.text = dateItem.name
            // Time and size share one view, separated by three spaces.
            crashInfo.text = "$dateString   $sizeString"

            itemView.setOnClickListener {
                ActivityLauncher.openLogFile(mContext, dateItem)
            }
        }
    }
}
