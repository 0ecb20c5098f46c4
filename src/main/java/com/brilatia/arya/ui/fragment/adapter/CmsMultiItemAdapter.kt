/*
 * Binds CMS rows of several layouts. Init registers every CmsItemStyleType's id with its layout.
 * On each bind a style-specific holder object is created once, stored in the BaseViewHolder's
 * associatedObject and reused when that view is bound again. Hot app and game rows get a rank and
 * an app, list-style rows an app, history rows a version item, and any other style binds nothing.
 */
package com.brilatia.arya.ui.fragment.adapter

import android.content.Context
import com.brilatia.arya.ui.fragment.bean.CmsItemMulti
import com.brilatia.arya.ui.fragment.bean.CmsItemStyleType
import com.brilatia.arya.ui.fragment.view_holder.CmsAppHistoryVersionVH
import com.brilatia.arya.ui.fragment.view_holder.CmsHotAppOrGameVH
import com.brilatia.arya.ui.fragment.view_holder.CmsNormalAppInfoVH
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CmsMultiItemAdapter(
    private val context: Context,
    data: MutableList<CmsItemMulti>?
) : BaseMultiItemQuickAdapter<CmsItemMulti, BaseViewHolder>(data) {

    /**
     * Must run before rows are created so that every type id the data can report has a layout.
     */
    init {
        CmsItemStyleType.values().forEach { cmsItemStyleType ->
            addItemType(cmsItemStyleType.itemTypeId, cmsItemStyleType.itemResId)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CmsItemMulti) {
        bindCmsItem(helper, item)
    }

    protected fun bindCmsItem(helper: BaseViewHolder, item: CmsItemMulti) {
        var obj = helper.associatedObject
        when (item.cmsItemStyleType) {
            CmsItemStyleType.HotApp, CmsItemStyleType.HotGame -> {
                // Created only on first bind of this view; later binds reuse the cached object.
                if (obj == null) {
                    obj = CmsHotAppOrGameVH(context, helper)
                    helper.associatedObject = obj
                }
                // The type check skips binding if the cached object belongs to another style.
                if (obj is CmsHotAppOrGameVH) {
                    // Rows without appInfo are not rebound.
                    item.appInfo?.let { appInfo ->
                        obj.rank = item.position
                        obj.bindAppItem(appInfo)
                    }
                }
            }
            CmsItemStyleType.DeveloperAppList,
            CmsItemStyleType.SimilarAppList,
            CmsItemStyleType.SearchAppList -> {
                if (obj == null) {
                    obj = CmsNormalAppInfoVH(context, helper)
                    helper.associatedObject = obj
                }
                if (obj is CmsNormalAppInfoVH) {
                    item.appInfo?.let { appInfo ->
                        obj.bindAppItem(appInfo)
                    }
                }
            }
            CmsItemStyleType.AppHistoryVersion -> {
                if (obj == null) {
                    obj = CmsAppHistoryVersionVH(context, helper)
                    helper.associatedObject = obj
                }
                if (obj is CmsAppHistoryVersionVH) {
                    item.versionItem?.let { versionItem ->
                        obj.bindDateItem(versionItem)
                    }
                }
            }
            else -> {}
        }
    }
}
