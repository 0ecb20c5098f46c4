/*
 * Binds one finished download task to its row. setItemTag casts the tag to a DownloadTask and
 * passes it to bindDownloadTask. That method keeps the task as the holder's tag and loads the app
 * icon and title from the task's download params. It also sets the status line from whether the
 * downloaded file still exists and lets the DownloadButton draw the task. The delete icon and the
 * row click get new listeners on every bind. The delete action works only after
 * setDownloadTaskListAdapter has been called; without it the click does nothing.
 */
package com.brilatia.arya.ui.fragment.view_holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.brilatia.arya.R
import com.brilatia.arya.app.getDownloadParams
import com.brilatia.arya.app.getOriginalIconUrl
import com.brilatia.arya.model.bean.ImagePosition
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.misc.ShareIconHolder
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.fragment.adapter.DownloadTaskListAdapter
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.widget.button.DownloadButton
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.io.ImageUrlHelper
import com.chad.library.adapter.base.BaseViewHolder
import com.rishabhharit.roundedimageview.RoundedImageView

/**
 * Row of a finished download task.
 */
class DownloadCompleteViewHolder(val mContext: Context, baseViewHolder: BaseViewHolder) :
	IBaseViewMultiHolder(baseViewHolder.itemView) {
	private val iconView: RoundedImageView = baseViewHolder.getView(R.id.icon_riv2)
	private val titleView: TextView = baseViewHolder.getView(R.id.title_tv2)
	private val deleteView: ImageView = baseViewHolder.getView(R.id.delete_iv2)
	private val downloadButton: DownloadButton = baseViewHolder.getView(R.id.download_bt2)
	private val statusView: TextView = baseViewHolder.getView(R.id.status_tv2)
	/**
	 * Stays null until setDownloadTaskListAdapter runs. The delete listener reads it when clicked,
	 * not when bound, so setting it later also works for listeners created earlier.
	 */
	private var adapter: DownloadTaskListAdapter? = null

	public override fun setItemTag(item: Any) {
		this.bindDownloadTask(item as DownloadTask)
	}

	fun setDownloadTaskListAdapter(downloadTaskListAdapter: DownloadTaskListAdapter) {
		adapter = downloadTaskListAdapter
	}

	fun bindDownloadTask(dateItem: DownloadTask) {
		super.setItemTag(dateItem)
		val downloadParams = dateItem.getDownloadParams()
		// Without download params or app info, the icon and title keep whatever an earlier bind put
		// there; the status, button and listeners follow this task.
		if (downloadParams != null) {
			val apkInfoBean = downloadParams.appTaskInfo
			if (apkInfoBean != null) {
				val image = apkInfoBean.icon
				// A missing icon falls back to an empty URL. That URL is still resized and handed
				// to the loader, so the placeholder colour options are still set on the request.
				val iconUrl = image?.getOriginalIconUrl() ?: ""
				val resizeImageUrl = ImageUrlHelper.resizeImageUrl(iconUrl, ImagePosition.Icon)
				val glideOptions = GlideDiskCache.GlideImageLoader(mContext, resizeImageUrl)
					.options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
				glideOptions.into(iconView)
				titleView.text = apkInfoBean.label
				titleView.requestLayout()
			}
		}
		// Only a successful task shows the status line; the button follows every state.
		if (dateItem.status == DownloadTaskStatus.Success) {
			statusView.visibility = View.VISIBLE
			// The file may have been removed from disk after the download finished
			if (FileUtils.isFilePathValid(dateItem.absolutePath)) {
				statusView.text = mContext.getString(R.string.completed)
			} else {
				statusView.text = mContext.getString(R.string.delete_ed)
			}
		} else {
			statusView.visibility = View.GONE
		}
		// The button gets the whole task and handles its own states. It is bound for every status,
		// not only Success.
		downloadButton.bindDownloadTask(dateItem)
		deleteView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (adapter != null) {
					adapter!!.showDeleteTaskDialog(dateItem)
				}
			}
		})
		itemView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// The params are read again at click time instead of reusing the value from bind
				// time. A task that has no params ignores the click.
				val downloadParams = dateItem.getDownloadParams()
				if (downloadParams != null) {
					ActivityLauncher.openAppDetail(
						mContext, SimpleAppInfo.fromDownloadParams(downloadParams),
						ShareIconHolder(iconView)
					)
				}
			}
		})
	}
}
