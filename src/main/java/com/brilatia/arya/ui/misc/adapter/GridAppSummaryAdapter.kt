/*
 * Binds app summaries into fixed-height grid cells showing an icon, a label and either a price or
 * a star rating, and opens the app's detail page when a cell is tapped. convert runs for each
 * bound cell. It measures the cell height once into the companion field, which every later bind in
 * any instance reads, then loads the icon and fills the text. createItemDecoration returns spacing
 * rules keyed on adapter position, and it reads this adapter's current data size on each call.
 */
package com.brilatia.arya.ui.misc.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.synetix.components.appmarket.core.model.AppSummary
import com.brilatia.arya.R
import com.brilatia.arya.app.getAppOriginalIconUrl
import com.brilatia.arya.model.bean.ImagePosition
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.misc.ShareIconHolder
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.LoadMoreViewHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.widget.divideritem.DividerConfig
import com.brilatia.arya.ui.widget.divideritem.DividerItemDecoration
import com.brilatia.arya.ui.widget.divideritem.DividerLine
import com.brilatia.arya.utils.ColorUtils
import com.brilatia.arya.utils.DisplayUtils
import com.brilatia.arya.utils.io.ImageUrlHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.utils.color
import com.mikepenz.iconics.utils.sizeDp
import com.rishabhharit.roundedimageview.RoundedImageView

class GridAppSummaryAdapter(
    data: MutableList<AppSummary>
) : BaseQuickAdapter<AppSummary, BaseViewHolder>(
    R.layout.item_grid_app_summary,
    data
) {

    companion object {
        // Item height shared by all adapters, measured on the first bind
        private var itemSummaryHeight = -1
    }

    /**
     * Built on first use and then reused for every rated cell of this adapter: a 10dp star tinted
     * with the theme's secondary text color.
     */
    private val startIconDrawable by lazy {
        IconHelper
            .createStarIcon(mContext)
            .apply {
                sizeDp = 10
                color =
                    IconicsColor.colorInt(ColorUtils.resolveThemeColor(mContext, R.attr.textColorSecondary))
            }
    }

    override fun convert(helper: BaseViewHolder, item: AppSummary) {
        val itemView = helper.itemView

        val llContainer = helper.getView<LinearLayout>(R.id.grid_app_summary_ll)
        val iconIv = helper.getView<RoundedImageView>(R.id.icon_riv)
        val titleTv = helper.getView<TextView>(R.id.title_tv)
        val infoTv = helper.getView<TextView>(R.id.info_tv)
        val scoreIv = helper.getView<ImageView>(R.id.score_iv)

        val appPrice = item.appPrice

        // -1 means not yet measured. The sum of the second entries of the two measure results is
        // taken on the first bind only and kept for the life of the process.
        if (itemSummaryHeight == -1) {
            itemSummaryHeight = LoadMoreViewHelper.measure(itemView)[1] +
                    LoadMoreViewHelper.measure(titleTv)[1]
        }

        // Set on every bind so that recycled cells all get the same height.
        llContainer.layoutParams.height = itemSummaryHeight

        titleTv.text = item.label

        GlideDiskCache.GlideImageLoader(mContext, ImageUrlHelper.resizeImageUrl(item.getAppOriginalIconUrl(), ImagePosition.Icon))
            .options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
            .into(iconIv)

        // A price takes precedence over a rating: an item with a price and an averageStar of 4.5
        // shows only the price. Each branch sets both the text and the icon visibility, because a
        // recycled cell keeps whatever the previous item left.
        if (appPrice != null) {
            infoTv.text = appPrice.price
            scoreIv.visibility = View.GONE
        } else if (item.averageStar > 0) {
            infoTv.text = item.averageStar.toString()
            scoreIv.setImageDrawable(startIconDrawable)
            scoreIv.visibility = View.VISIBLE
        } else {
            infoTv.text = ""
            scoreIv.visibility = View.GONE
        }

        // The icon view is wrapped in a ShareIconHolder so that openAppDetail can build a
        // transition from it.
        itemView.setOnClickListener {
            ActivityLauncher.openAppDetail(
                mContext,
                SimpleAppInfo.fromAppSummary(item),
                ShareIconHolder(iconIv)
            )
        }
    }

    fun createItemDecoration(mContext: Context): DividerItemDecoration = object : DividerItemDecoration() {
        private val smallDivider =
            DividerLine(0, DisplayUtils.dipToPx(mContext, 8f))
        private val largeDivider =
            DividerLine(0, DisplayUtils.dipToPx(mContext, 16f))

        // For three items, position 0 gets a 16dp left line and an 8dp right line, position 1 gets
        // an 8dp right line, and position 2 gets a 16dp right line. With a single item, the first
        // check matches, so that item gets the first-cell config.
        override fun getDividerConfig(position: Int): DividerConfig {
            return if (position == 0) {
                DividerConfig.Builder()
                    .setLeftLine(largeDivider)
                    .setRightLine(smallDivider)
                    .build()
            } else if (position == this@GridAppSummaryAdapter.data.size - 1) {
                DividerConfig.Builder()
                    .setRightLine(largeDivider)
                    .build()
            } else {
                DividerConfig.Builder()
                    .setRightLine(smallDivider)
                    .build()
            }
        }
    }
}
