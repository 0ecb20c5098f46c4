/*
 * Backs the app-update list, which has an updates header, update rows and an ignored-updates
 * header. Each UpdateType registers its layout in init. convert passes every row to bindItem,
 * which creates or reuses a view-holder object stored in associatedObject, just like the download
 * adapter. The single OnClickPopupWindowListener is handed to every holder on each bind, so a
 * listener set after rows are already bound reaches them only when they are bound again.
 */
package com.brilatia.arya.ui.fragment.adapter

import android.view.View
import com.synetix.components.appmarket.core.model.AppUpdate
import com.brilatia.arya.ui.fragment.bean.UpdateAppMulti
import com.brilatia.arya.ui.fragment.view_holder.IgnoreUpdateHeadViewHolder
import com.brilatia.arya.ui.fragment.view_holder.UpdateHeadViewHolder
import com.brilatia.arya.ui.fragment.view_holder.UpdateItemViewHolder
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UpdateListAdapter(data: MutableList<UpdateAppMulti>) : BaseMultiItemQuickAdapter<UpdateAppMulti, BaseViewHolder>(data) {
    /**
     * Null until setOnClickPopupWindowListener is called; holders bound before that receive null.
     */
    private var onClickPopupWindowListener: OnClickPopupWindowListener? = null

    init {
        UpdateAppMulti.UpdateType.values().forEach {
            addItemType(it.itemType, it.itemResId)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: UpdateAppMulti?) {
        bindItem(helper!!, item!!)
    }

    fun setOnClickPopupWindowListener(onClickPopupWindowLister: OnClickPopupWindowListener) {
        this.onClickPopupWindowListener = onClickPopupWindowLister
    }

    protected fun bindItem(helper: BaseViewHolder, item: UpdateAppMulti) {
        var holder = helper.associatedObject
        // Only the field that matches the row's updateType is expected to be filled. If that field
        // is null, the row keeps its previous content.
        val head = item.headInfo
        val ignore = item.ignoreInfo
        val appUpdate = item.appUpdateInfo
        when (item.updateType) {
            UpdateAppMulti.UpdateType.UpdateHead -> {
                if (holder == null) {
                    holder = UpdateHeadViewHolder(mContext, helper)
                    helper.associatedObject = holder
                }
                if (holder is UpdateHeadViewHolder && head != null) {
                    holder.setOnClickPopupWindowListener(onClickPopupWindowListener)
                    holder.bindItem(head)
                }
            }
            UpdateAppMulti.UpdateType.UpdateOrIgnoreItem -> {
                if (holder == null) {
                    holder = UpdateItemViewHolder(mContext, helper)
                    helper.associatedObject = holder
                }
                if (holder is UpdateItemViewHolder && appUpdate != null) {
                    // Item rows get the listener through a property, while both headers get it
                    // through a setter.
                    holder.itemClickListener = onClickPopupWindowListener
                    holder.bindData(appUpdate)
                }
            }
            UpdateAppMulti.UpdateType.IgnoreHead -> {
                if (holder == null) {
                    holder = IgnoreUpdateHeadViewHolder(mContext, helper)
                    helper.associatedObject = holder
                }
                if (holder is IgnoreUpdateHeadViewHolder && ignore != null) {
                    holder.setOnClickPopupWindowListener(onClickPopupWindowListener)
                    holder.bindItem(ignore)
                }
            }
        }
    }

    /**
     * Click and fold callbacks that the holders receive from this adapter. One implementation
     * covers item options, ignored-item options, update-all and folding of the ignored section.
     */
    interface OnClickPopupWindowListener {
        fun onAppOptionClick(view: View, appUpdate: AppUpdate)
        fun onIgnoredAppOptionClick(view: View, appUpdate: AppUpdate)
        fun onUpdateAllClick(view: View)
        fun onIgnoreFoldChanged(folded: Boolean)
    }
}
