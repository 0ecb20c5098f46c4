/*
 * Wraps one row of a multi-type list: the style enum fixes its view type, and the optional app,
 * version and position fields carry that row's data.
 */
package com.brilatia.arya.ui.fragment.bean

import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.appmarket.core.model.OfficialAppUpdate
import com.chad.library.adapter.base.entity.MultiItemEntity

class CmsItemMulti(val cmsItemStyleType: CmsItemStyleType) : MultiItemEntity {

    var appVersion: OfficialAppUpdate? = null

    var appInfo: AppSummary? = null

    var position: Int = 0

    var versionItem: VersionItem? = null

    class VersionItem(var isSelected: Boolean, var appVersion: OfficialAppUpdate)

    override fun getItemType(): Int {
        /**
         * Reports the style's numeric id, which the adapter uses as the view type.
         */
        return cmsItemStyleType.itemTypeId
    }
}
