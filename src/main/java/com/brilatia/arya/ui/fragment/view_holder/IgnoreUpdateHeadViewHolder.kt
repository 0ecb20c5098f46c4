/*
 * Shows the ignored updates section title. setItemTag casts the tag to an IgnoreHeadInfo, and
 * bindItem shows the title with the ignored count and sets the arrow from the selected flag. It
 * also sets a click listener on the title layout. A click only reports the opposite of the bound
 * flag to the listener and does not change the arrow here. The arrow changes only when the item is
 * bound again.
 */
package com.brilatia.arya.ui.fragment.view_holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.fragment.adapter.UpdateListAdapter
import com.brilatia.arya.ui.fragment.bean.UpdateAppMulti
import com.brilatia.arya.ui.widget.imageview.ArrowImageView
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Header of the ignored updates section; a click toggles whether the section is expanded.
 */
class IgnoreUpdateHeadViewHolder(
	private val mContext: Context,
	baseViewHolder: BaseViewHolder
) : IBaseViewMultiHolder(baseViewHolder.itemView) {

	private val titleLayout: LinearLayout = baseViewHolder.getView(R.id.title_ll)
	private val ignoreTitleView: TextView = baseViewHolder.getView(R.id.ignore_title_tv)
	private val arrowView: ArrowImageView = baseViewHolder.getView(R.id.ignore_aiv)
	/**
	 * Stays null until setOnClickPopupWindowListener runs. The click handler reads it when
	 * clicked, so setting it after the bind still takes effect.
	 */
	private var listener: UpdateListAdapter.OnClickPopupWindowListener? = null

	public override fun setItemTag(item: Any) {
		this.bindItem(item as UpdateAppMulti.IgnoreHeadInfo)
	}

	fun setOnClickPopupWindowListener(listener: UpdateListAdapter.OnClickPopupWindowListener?) {
		this.listener = listener
	}

	fun bindItem(dateItem: UpdateAppMulti.IgnoreHeadInfo) {
		super.setItemTag(dateItem)
		val isSelected = dateItem.selected
		val count = dateItem.count
		// For example, a count of 4 shows the ignored string followed by "(4)". Zero or a negative
		// count shows the plain string.
		val countStr = if (count > 0) {
			mContext.getString(R.string.ignore_ed) + "(" + count + ")"
		} else {
			mContext.getString(R.string.ignore_ed)
		}
		ignoreTitleView.setText(countStr)
		// isSelected marks the folded section: Bottom when folded, Top when expanded, as on every
		// other fold arrow.
		arrowView.setState(if (isSelected) ArrowImageView.State.Bottom else ArrowImageView.State.Top)
		titleLayout.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (listener != null) {
					// isSelected is captured at bind time, so repeated clicks before a rebind send
					// the same value each time. For example, a row bound with false sends true on
					// every click.
					listener!!.onIgnoreFoldChanged(!isSelected)
				}
			}
		})
	}
}
