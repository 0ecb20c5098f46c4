/*
 * Binds one app-update entry to a list row: the icon, label, version, the size and update button
 * when the entry has both an apk asset and a digest, a foldable release-notes block, an options
 * button and a click that opens the app's detail page. Data enters through setItemTag, which
 * delegates to bindData, and bindData hands the item to the base holder before filling the views.
 * onDownloadTask reads that item back as itemTag to decide whether a download event belongs to
 * this row. The entry's selected flag holds the fold state, and the arrow's click handler writes
 * it back.
 */
package com.brilatia.arya.ui.fragment.view_holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.R
import com.brilatia.arya.app.getDownloadParams
import com.brilatia.arya.app.getOriginalIconUrl
import com.brilatia.arya.model.bean.ImagePosition
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.model.net.glide.GlideDiskCache.GlideImageLoader
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.misc.ShareIconHolder
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.fragment.adapter.UpdateListAdapter
import com.brilatia.arya.ui.fragment.bean.UpdateAppMulti
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.widget.button.DownloadButton
import com.brilatia.arya.ui.widget.imageview.ArrowImageView
import com.brilatia.arya.utils.text.HtmlUtils
import com.brilatia.arya.utils.io.ImageUrlHelper
import com.brilatia.arya.utils.progress.FormatUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.rishabhharit.roundedimageview.RoundedImageView

/**
 * The context is used for image loading, string lookup and opening the detail screen; all child
 * views are looked up once, when the holder is built.
 */
class UpdateItemViewHolder(val mContext: Context, baseViewHolder: BaseViewHolder) : IBaseViewMultiHolder(baseViewHolder.itemView) {
    private val iconImage: RoundedImageView = baseViewHolder.getView(R.id.icon_riv2)
    private val nameText: TextView = baseViewHolder.getView(R.id.name_tv2)
    private val versionText: TextView = baseViewHolder.getView(R.id.version_info_tv2)
    private val sizeText: TextView = baseViewHolder.getView(R.id.size_tv2)
    private val foldArrow: ArrowImageView = baseViewHolder.getView(R.id.fold_arrow_iv2)
    private val optionButton: ImageView = baseViewHolder.getView(R.id.option_iv2)
    private val updateInfoText: TextView = baseViewHolder.getView(R.id.what_new_tv2)
    private val updateButton: DownloadButton = baseViewHolder.getView(R.id.update_bt)

    /**
     * Set by the adapter; while it is null, clicks on the options button do nothing.
     */
    var itemClickListener: UpdateListAdapter.OnClickPopupWindowListener? = null

    /**
     * Any tag that is not an AppUpdateInfo fails the cast with a ClassCastException.
     */
    override fun setItemTag(tag: Any) {
        bindData(tag as UpdateAppMulti.AppUpdateInfo)
    }

    fun bindData(dateItem: UpdateAppMulti.AppUpdateInfo) {
        // onDownloadTask matches incoming downloads against itemTag, so the item is handed to the
        // base setter before any view is filled.
        super.setItemTag(dateItem)

        val appUpdate = dateItem.appUpdate
        val selected = dateItem.selected
        val apkAsset = appUpdate.apkAsset
        val appDigest = appUpdate.appDigest
        // Null notes become empty and whitespace-only notes trim to empty, so in both cases the
        // notes block and the fold arrow are hidden below.
        val updateText = appUpdate.updateText.orEmpty().trim()
        val iconUrl = appUpdate.icon?.getOriginalIconUrl() ?: ""
        val versionName = appUpdate.versionName
        val ignored = dateItem.ignored

        GlideImageLoader(mContext,
                ImageUrlHelper.resizeImageUrl(iconUrl, ImagePosition.Icon))
                .options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
                .into(iconImage)

        nameText.text = appUpdate.label
        versionText.text = versionName
        versionText.requestLayout()

        // A row whose entry lacks either the apk asset or the digest shows neither a size nor an
        // update button.
        if (apkAsset != null && appDigest != null) {
            sizeText.visibility = View.VISIBLE
            sizeText.text = FormatUtils.formatFileSize(apkAsset.size)
            updateButton.bindAppUpdate(appUpdate)
            updateButton.visibility = View.VISIBLE
        } else {
            sizeText.visibility = View.GONE
            updateButton.visibility = View.GONE
        }

        if (updateText.isNotEmpty()) {
            updateInfoText.visibility = View.VISIBLE
            // The localized heading, a line break and the notes are joined and parsed as one HTML
            // string, so markup inside the notes is rendered too.
            updateInfoText.text = HtmlUtils.fromHtml(mContext.getString(R.string.update_info_) + "<br/>" + updateText)
            // Here selected means collapsed: true hides the notes and points the arrow Bottom,
            // false shows them with the arrow Top. This overrides the VISIBLE set just above.
            val state: ArrowImageView.State = if (selected) {
                //收起
                updateInfoText.visibility = View.GONE
                ArrowImageView.State.Bottom
            } else {
                //展开
                updateInfoText.visibility = View.VISIBLE
                ArrowImageView.State.Top
            }
            foldArrow.state = state
            foldArrow.visibility = View.VISIBLE
            // A new listener is set on every bind, so it always captures the entry currently shown
            // rather than one from before recycling.
            foldArrow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Toggles on the view's current visibility rather than the captured selected
                    // flag. It writes selected back so the fold state survives when the row is
                    // rebound after recycling.
                    if (updateInfoText.visibility == View.VISIBLE) {
                        foldArrow.state = ArrowImageView.State.Bottom
                        updateInfoText.visibility = View.GONE
                        dateItem.selected = true
                    } else if (updateInfoText.visibility == View.GONE) {
                        foldArrow.state = ArrowImageView.State.Top
                        updateInfoText.visibility = View.VISIBLE
                        dateItem.selected = false
                    }
                }
            })
        } else {
            // Without notes the arrow is hidden, so the listener left on it from an earlier bind
            // cannot be clicked.
            updateInfoText.visibility = View.GONE
            foldArrow.visibility = View.GONE
        }

        optionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // ignored is captured at bind time. Updates still offered go to onAppOptionClick
                // and ignored ones to onIgnoredAppOptionClick, until the row is rebound.
                if (!ignored) {
                    itemClickListener?.onAppOptionClick(view, appUpdate)
                } else {
                    itemClickListener?.onIgnoredAppOptionClick(view, appUpdate)
                }
            }
        })

        // Tapping anywhere else on the row opens the detail screen for this entry and passes the
        // icon view along with it.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ActivityLauncher.openAppDetail(mContext, SimpleAppInfo.fromAppUpdate(appUpdate), ShareIconHolder(iconImage))
            }
        })
    }

    /**
     * Returns early when the task has no download params or no digest, or when the bound entry has
     * no digest.
     */
    override fun onDownloadTask(downloadTask: DownloadTask) {
        super.onDownloadTask(downloadTask)
        val tag = itemTag
        val downloadParams = downloadTask.getDownloadParams() ?: return
        val parcelAsset = downloadParams.appDigest ?: return
        // Only refresh when the task belongs to the version shown in this item
        if (tag is UpdateAppMulti.AppUpdateInfo) {
            val appDigest = tag.appUpdate.appDigest ?: return
            // Example: a task for versionId 42 refreshes a row showing versionId 42 and is ignored
            // by a row showing 43, so recycled rows for other apps keep their own button state.
            if (appDigest.versionId == parcelAsset.versionId) {
                refreshDownloadButton(downloadTask)
            }
        }
    }

    private fun refreshDownloadButton(downloadTask: DownloadTask) {
        updateButton.bindDownloadTask(downloadTask, true)
    }
}
