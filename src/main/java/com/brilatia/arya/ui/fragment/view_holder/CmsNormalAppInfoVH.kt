/*
 * Binds an AppSummary into a plain app row with name, icon, developer and one info line. Binding
 * goes through setItemTag, which stores the item in the base holder and fills the views. The info
 * line shows the price when there is one, otherwise a positive star rating with a star icon,
 * otherwise nothing. Tapping the row opens the app detail screen with the icon view attached.
 */
package com.brilatia.arya.ui.fragment.view_holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.synetix.components.appmarket.core.model.AppSummary
import com.brilatia.arya.R
import com.brilatia.arya.app.getAppOriginalIconUrl
import com.brilatia.arya.model.bean.ImagePosition
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.misc.ShareIconHolder
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.utils.ColorUtils
import com.brilatia.arya.utils.io.ImageUrlHelper
import com.chad.library.adapter.base.BaseViewHolder
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.color
import com.mikepenz.iconics.utils.sizeDp
import com.rishabhharit.roundedimageview.RoundedImageView

class CmsNormalAppInfoVH(val mContext: Context, baseViewHolder: BaseViewHolder) : IBaseViewMultiHolder(baseViewHolder.itemView) {

    private val appNameTv: TextView = baseViewHolder.getView(R.id.app_name_tv2)
    private val appDeveloperNameTv: TextView = baseViewHolder.getView(R.id.app_developer_name_tv2)
    private val infoTv: TextView = baseViewHolder.getView(R.id.info_tv2)
    private val iconRiv: RoundedImageView = baseViewHolder.getView(R.id.icon_riv2)
    private val scoreStartIv: ImageView = baseViewHolder.getView(R.id.score_start_iv2)

    /**
     * Built lazily with the theme's secondary text colour at 10dp, then reused for every rated app
     * this holder binds.
     */
    private val startIconDrawable: IconicsDrawable by lazy {
        IconHelper
                .createStarIcon(mContext)
                .apply {
                    color = IconicsColor.colorInt(ColorUtils.instance.resolveThemeColor(mContext, R.attr.textColorSecondary))
                    sizeDp = 10
                }
    }

    override fun setItemTag(itemTag: Any) {
        // Only AppSummary tags are accepted; any other type throws a ClassCastException.
        bindAppItem(itemTag as AppSummary)
    }

    fun bindAppItem(dateItem: AppSummary) {
        super.setItemTag(dateItem)

        val appPrice = dateItem.appPrice

        appNameTv.text = dateItem.label
        // The icon URL is resized for the icon slot before loading, with a placeholder colour
        // shown until the image arrives.
        GlideDiskCache.GlideImageLoader(mContext, ImageUrlHelper.instance.resizeImageUrl(dateItem.getAppOriginalIconUrl(), ImagePosition.Icon))
                .options(GlideDiskCache
                        .placeholderOptions(R.color.placeholder_color))
                .into(iconRiv)
        val developer = dateItem.developer
        // A null developer blanks the field so a recycled row keeps no stale name.
        appDeveloperNameTv.text = developer?.name ?: ""

        // The price takes precedence over any rating; an unpriced app rated 3.8 shows "3.8" next
        // to the star.
        if (appPrice != null) {
            infoTv.text = appPrice.price
            scoreStartIv.visibility = View.GONE
        } else if (dateItem.averageStar > 0.0f) {
            infoTv.text = dateItem.averageStar.toString()
            scoreStartIv.setImageDrawable(startIconDrawable)
            scoreStartIv.visibility = View.VISIBLE
        } else {
            // Zero or negative ratings without a price leave the info line empty and hide the
            // star.
            infoTv.text = ""
            scoreStartIv.visibility = View.GONE
        }
        // The click listener captures this bind's item, so each rebind replaces it with the
        // current app.
        itemView.setOnClickListener {
            ActivityLauncher
                    .openAppDetail(mContext, SimpleAppInfo.factory.fromAppSummary(dateItem), ShareIconHolder(iconRiv))
        }
    }
}
