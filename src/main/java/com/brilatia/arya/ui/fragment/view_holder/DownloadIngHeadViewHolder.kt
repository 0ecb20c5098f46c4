/*
 * Shows the running downloads section title: the tag is cast to a Number, turned into an Int and
 * kept as the holder's tag. The count is then added to the title in parentheses.
 */
package com.brilatia.arya.ui.fragment.view_holder

import android.content.Context
import android.widget.TextView
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Header of the running downloads section, showing how many tasks it holds.
 */
class DownloadIngHeadViewHolder(private val mContext: Context, baseViewHolder: BaseViewHolder) :
	IBaseViewMultiHolder(baseViewHolder.itemView) {
	private val progressTitleView: TextView = baseViewHolder.getView(R.id.progress_title_tv)

	public override fun setItemTag(item: Any) {
		this.bindCount((item as Number).toInt())
	}

	fun bindCount(count: Int) {
		super.setItemTag(count)
		// For example, a count of 2 shows the progress task string followed by "(2)". Zero or a
		// negative count shows the plain string.
		val countStr = if (count > 0) {
			mContext.getString(R.string.progress_task) + "(" + count + ")"
		} else {
			mContext.getString(R.string.progress_task)
		}
		progressTitleView.setText(countStr)
	}
}
