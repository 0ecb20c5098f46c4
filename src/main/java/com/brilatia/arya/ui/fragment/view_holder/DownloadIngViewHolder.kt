/*
 * Binds one running download task to its row and keeps the row current as events arrive.
 * bindDownloadTask keeps the task as the holder's tag, fills in the icon and title, and wires the
 * delete and row clicks. It then calls updateProgress to set the progress bar, button and status
 * text. The base class callbacks onDownloadTask and onTorrentAssetStatus compare the incoming task
 * with the tagged one by id and update the row only on a match. Torrent asset events go through
 * showAssetStatus instead of updateProgress.
 */
package com.brilatia.arya.ui.fragment.view_holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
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
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.fragment.adapter.DownloadTaskListAdapter
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.widget.button.DownloadButton
import com.brilatia.arya.utils.io.ImageUrlHelper
import com.brilatia.arya.utils.progress.FormatUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.rishabhharit.roundedimageview.RoundedImageView

/**
 * Row of a download task that is still running, with its progress.
 */
class DownloadIngViewHolder(val mContext: Context, baseViewHolder: BaseViewHolder) :
	IBaseViewMultiHolder(baseViewHolder.itemView) {

	private val iconView: RoundedImageView = baseViewHolder.getView(R.id.icon_riv1)
	private val titleView: TextView = baseViewHolder.getView(R.id.title_tv1)
	private val statusView: TextView = baseViewHolder.getView(R.id.status_tv1)
	private val fileSizeView: TextView = baseViewHolder.getView(R.id.file_size_tv)
	private val progressBar: ProgressBar = baseViewHolder.getView(R.id.progress_bar1)
	private val deleteView: ImageView = baseViewHolder.getView(R.id.delete_iv1)
	private val downloadButton: DownloadButton = baseViewHolder.getView(R.id.download_bt1)

	/**
	 * Stays null until setDownloadTaskListAdapter runs. The delete click checks it when clicked,
	 * so a click before that does nothing.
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
		// Without download params or app info, the icon and title keep what an earlier bind set;
		// the progress, button and listeners follow this task.
		if (downloadParams != null) {
			val apkInfoBean = downloadParams.appTaskInfo
			if (apkInfoBean != null) {
				val image = apkInfoBean.icon
				val iconUrl = image?.getOriginalIconUrl() ?: ""
				val resizeImageUrl = ImageUrlHelper.resizeImageUrl(iconUrl, ImagePosition.Icon)
				val glideOptions = GlideDiskCache.GlideImageLoader(mContext, resizeImageUrl)
					.options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
				glideOptions.into(iconView)
				titleView.text = apkInfoBean.label
				titleView.requestLayout()
			}
		}

		deleteView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (adapter != null) {
					adapter!!.showDeleteTaskDialog(dateItem)
				}
			}
		})
		// The file size line is hidden on every bind, and nothing in this holder makes it visible
		// again.
		fileSizeView.visibility = View.GONE
		itemView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				val downloadParams = dateItem.getDownloadParams()
				if (downloadParams != null) {
					ActivityLauncher.openAppDetail(
						mContext,
						SimpleAppInfo.fromDownloadParams(downloadParams),
						ShareIconHolder(iconView)
					)
				}
			}
		})
		// Progress is set last, after the tag, so the first bind and later onDownloadTask events
		// share the same updateProgress path.
		updateProgress(dateItem)
	}

	override fun onDownloadTask(downloadTask: DownloadTask) {
		super.onDownloadTask(downloadTask)
		// The tag is read as Any? and type-checked, so a holder that is not bound to a
		// DownloadTask ignores the event.
		val itemTag: Any? = this.itemTag
		if (itemTag is DownloadTask) {
			if (itemTag.id == downloadTask.id) {
				updateProgress(downloadTask)
			}
		}
	}

	override fun onTorrentAssetStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {
		super.onTorrentAssetStatus(torrentAssetStatusEvent)
		val itemTag: Any? = this.itemTag
		if (itemTag is DownloadTask) {
			val appDigest = torrentAssetStatusEvent.appDigest
			// The event carries only an app digest, so the task is looked up by that digest. If no
			// task is found, the event is dropped.
			val downloadTask =
				DownloadManagerHelper.findTaskByAppDigest(appDigest)
			if (downloadTask != null) {
				if (itemTag.id == downloadTask.id) {
					showAssetStatus(torrentAssetStatusEvent)
				}
			}
		}
	}

	private fun showAssetStatus(event: TorrentAssetStatusEvent) {
		// Max and progress are both set to zero, so the bar stays visible but keeps no value from
		// an earlier updateProgress call.
		progressBar.max = 0
		progressBar.progress = 0
		progressBar.visibility = View.VISIBLE
		statusView.text =
			DownloadManagerHelper.getTorrentStatusText(mContext, event)
		downloadButton.bindTorrentAssetStatus(event)
	}

	private fun updateProgress(downloadTask: DownloadTask) {
		// Only tasks that are not Failed, Delete or Success show the bar. These three statuses
		// hide it with INVISIBLE, which still keeps its space in the layout.
		if (downloadTask.status != DownloadTaskStatus.Failed && downloadTask.status != DownloadTaskStatus.Delete && downloadTask.status != DownloadTaskStatus.Success) {
			progressBar.max = 100
			// Max is 100, so a value of 25 from getPercentage fills a quarter of the bar.
			progressBar.progress =
				FormatUtils.getPercentage(downloadTask.downloadedSize, downloadTask.totalSize)
			progressBar.visibility = View.VISIBLE
		} else {
			progressBar.visibility = View.INVISIBLE
		}
		downloadButton.bindDownloadTask(downloadTask)
		statusView.text = DownloadManagerHelper.getStatusText(
			mContext,
			downloadTask
		)
	}
}
