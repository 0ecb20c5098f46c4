package com.brilatia.arya.ui.fragment.view_holder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.fragment.adapter.UpdateListAdapter
import com.brilatia.arya.ui.fragment.bean.UpdateAppMulti
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Header of the pending updates section, with the number of updates and an "update all" action.
 */
class UpdateHeadViewHolder(private val mContext: Context, baseViewHolder: BaseViewHolder) :
	IBaseViewMultiHolder(baseViewHolder.itemView) {

	private val updateTitleView: TextView = baseViewHolder.getView(R.id.update_title_tv)
	private val allUpdateView: TextView = baseViewHolder.getView(R.id.all_update_tv)
	private var listener: UpdateListAdapter.OnClickPopupWindowListener? = null

	public override fun setItemTag(item: Any) {
		// Any tag that is not an UpdateHeadInfo throws ClassCastException.
		this.bindItem(item as UpdateAppMulti.UpdateHeadInfo)
	}

	fun setOnClickPopupWindowListener(listener: UpdateListAdapter.OnClickPopupWindowListener?) {
		this.listener = listener
	}

	fun bindItem(dateItem: UpdateAppMulti.UpdateHeadInfo) {
		super.setItemTag(dateItem)
		val count = dateItem.count
		val countStr: String
		// A count of zero or less shows the bare title; a count of 2 shows the title followed by
		// "(2)".
		if (count > 0) {
			countStr = mContext.getString(R.string.update_need) + "(" + count + ")"
		} else {
			countStr = mContext.getString(R.string.update_need)
		}
		updateTitleView.setText(countStr)
		// The clicked view is forwarded to onUpdateAllClick. With no listener set, the click does
		// nothing.
		allUpdateView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (listener != null) {
					listener!!.onUpdateAllClick(v)
				}
			}
		})
	}
}
