/*
 * Binds one app version entry into a history-list row and keeps its download button in step with
 * download progress. Binding goes through setItemTag, which hands the item to the base holder;
 * onDownloadTask later reads that stored tag to decide whether a task's update belongs to this
 * row. The folded state of the update notes lives on the item's isSelected flag, so it survives
 * the row being recycled and rebound. Tapping the row opens the app detail screen, while the arrow
 * only toggles the notes.
 */
package com.brilatia.arya.ui.fragment.view_holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.R
import com.brilatia.arya.app.getDownloadParams
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.fragment.bean.CmsItemMulti
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.misc.navigation.WebViewLauncher
import com.brilatia.arya.ui.widget.button.DownloadButton
import com.brilatia.arya.ui.widget.imageview.ArrowImageView
import com.brilatia.arya.utils.text.HtmlUtils
import com.brilatia.arya.utils.progress.DateUtils
import com.brilatia.arya.utils.progress.FormatUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.mikepenz.iconics.IconicsDrawable

class CmsAppHistoryVersionVH(val mContext: Context, baseViewHolder: BaseViewHolder) : IBaseViewMultiHolder(baseViewHolder.itemView) {

    private val versionNameTv: TextView = baseViewHolder.getView(R.id.version_name_tv1)
    private val officialIv: ImageView = baseViewHolder.getView(R.id.official_iv1)
    private val timeTv: TextView = baseViewHolder.getView(R.id.time_tv1)
    private val sizeTv: TextView = baseViewHolder.getView(R.id.size_tv1)
    private val downloadButton: DownloadButton = baseViewHolder.getView(R.id.download_bt3)
    private val whatNewTv: TextView = baseViewHolder.getView(R.id.what_new_tv1)
    private val foldArrow: ArrowImageView = baseViewHolder.getView(R.id.fold_arrow_iv1)
    /**
     * Built on first use, so rows that never show an official version never create the icon; once
     * built, it is reused for every later official version this holder binds.
     */
    private val verifiedUserDrawable: IconicsDrawable by lazy { IconHelper.createVerifiedIcon(mContext) }

    override fun setItemTag(itemTag: Any) {
        // Any tag that is not a VersionItem fails this cast with a ClassCastException.
        bindDateItem(itemTag as CmsItemMulti.VersionItem)
    }

    fun bindDateItem(
            dateItem: CmsItemMulti.VersionItem
    ) {
        // Storing the item in the base holder first is what lets onDownloadTask match incoming
        // tasks against this row.
        super.setItemTag(dateItem)
        val appVersion = dateItem.appVersion
        // isSelected true means the notes are folded (hidden), and false means they are expanded.
        val isFolded = dateItem.isSelected
        val updateText = appVersion.updateText.orEmpty()
        val appDigest = appVersion.appDigest
        versionNameTv.text = appVersion.versionName
        versionNameTv.requestLayout()
        if (appVersion.isOfficial) {
            officialIv.visibility = View.VISIBLE
            officialIv.setImageDrawable(verifiedUserDrawable)
            officialIv.setOnClickListener { WebViewLauncher.openOfficialSafeUrl(mContext) }
        } else {
            officialIv.visibility = View.GONE
        }
        timeTv.text = DateUtils.formatTimeMillis(appVersion.updateTime, "yyyy-MM-dd")
        // A version without an APK asset shows a size of zero bytes instead of failing.
        sizeTv.text = FormatUtils.formatFileSize(appVersion.apkAsset?.size ?: 0L)
        // Without a digest the button is hidden, and onDownloadTask never refreshes it either,
        // because its digest check fails.
        if (appDigest != null) {
            downloadButton.visibility = View.VISIBLE
            downloadButton.bindAppVersion(appVersion)
        } else {
            downloadButton.visibility = View.GONE
        }
        if (updateText.isNotEmpty()) {
            // The localized heading and the raw notes are joined with an HTML line break, so
            // markup in the notes is rendered.
            whatNewTv.text = HtmlUtils.fromHtml(mContext.getString(R.string.update_info_) + "<br/>" + appVersion.updateText)
            if (isFolded) {
                whatNewTv.visibility = View.GONE
                foldArrow.setState(ArrowImageView.State.Bottom)
            } else {
                whatNewTv.visibility = View.VISIBLE
                foldArrow.setState(ArrowImageView.State.Top)
            }
            foldArrow.visibility = View.VISIBLE
            // Toggles the update notes and remembers the folded state on the item
            foldArrow.setOnClickListener {
                // Only VISIBLE and GONE are handled; an INVISIBLE notes view leaves the click with
                // no effect.
                when {
                    whatNewTv.visibility == View.VISIBLE -> {
                        foldArrow.setState(ArrowImageView.State.Bottom)
                        whatNewTv.visibility = View.GONE
                        // Writing the flag back to the item lets the next bind restore the same
                        // folded state.
                        dateItem.isSelected = true
                    }
                    whatNewTv.visibility == View.GONE -> {
                        foldArrow.setState(ArrowImageView.State.Top)
                        whatNewTv.visibility = View.VISIBLE
                        dateItem.isSelected = false
                    }
                }
            }
        } else {
            whatNewTv.visibility = View.GONE
            foldArrow.visibility = View.GONE
        }
        // Tapping anywhere on the row outside its own clickable children opens the detail screen
        // for this version.
        itemView.setOnClickListener { ActivityLauncher.openAppDetail(mContext, SimpleAppInfo.factory.fromAppVersion(appVersion)) }
    }

    override fun onDownloadTask(downloadTask: DownloadTask) {
        super.onDownloadTask(downloadTask)
        val tag: Any? = itemTag
        val downloadParams = downloadTask.getDownloadParams()

        // Only refresh when the task belongs to the version shown by this item
        if (downloadParams != null) {
            val digest = downloadParams.appDigest
            if (digest != null) {
                if (tag is CmsItemMulti.VersionItem) {
                    val itemDigest = tag.appVersion.appDigest
                    // Matching is by versionId alone; a task for the same app but another version
                    // leaves this button untouched.
                    if (itemDigest != null && itemDigest.versionId == digest.versionId) {
                        refreshDownloadButton(downloadTask)
                    }
                }
            }
        }
    }

    private fun refreshDownloadButton(downloadTask: DownloadTask) {
        downloadButton.bindDownloadTask(downloadTask)
    }
}
