/*
 * Models rows of the updates list: an update header, an update-or-ignored app row, or an
 * ignored-section header, chosen by UpdateType, whose id becomes the view type.
 */
package com.brilatia.arya.ui.fragment.bean

import com.synetix.components.appmarket.core.model.AppUpdate
import com.brilatia.arya.R
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * updateType is mutable, so a row's view type can change after the row is built.
 */
class UpdateAppMulti(var updateType: UpdateType) : MultiItemEntity {

    var appUpdateInfo: AppUpdateInfo? = null

    var headInfo: UpdateHeadInfo? = null

    var ignoreInfo: IgnoreHeadInfo? = null

    enum class UpdateType(val itemType: Int, val itemResId: Int) {
        UpdateHead(1, R.layout.item_frag_update_head),
        UpdateOrIgnoreItem(2, R.layout.item_frag_update_or_ignore_item),
        IgnoreHead(3, R.layout.item_frag_up_ignore_head)
    }

    class AppUpdateInfo(var appUpdate: AppUpdate) {
        var timestamp: Long = 0
        var ignored: Boolean = false
        /**
         * New entries start selected and not ignored.
         */
        var selected = true
    }

    class UpdateHeadInfo(var count: Int)

    class IgnoreHeadInfo(var count: Int, var selected: Boolean)

    override fun getItemType(): Int {
        return updateType.itemType
    }
}
