/*
 * Ties the view lifetime of a lazily loaded fragment to download and app-install notifications.
 * Each time a view is built, initView subscribes the fragment to the event bus and registers three
 * receivers, and onDestroyView undoes all four. Subclasses react by overriding the empty hooks.
 */
package com.brilatia.arya.ui.base.fragment

import android.view.View
import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.ui.event.AppInstalledStatusEvent
import com.brilatia.arya.ui.event.TaskDeleteStatusEvent
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.misc.EventBusHelper
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseDownloadFragment : BaseLazyFragment() {
    /**
     * Lazy, so each receiver is created on first use in initView, after onCreate has set mContext,
     * and the same instance is reused for every later view of this fragment.
     */
    private val taskChangeReceiver by lazy { DownloadManagerHelper.createTaskChangeReceiver(this, mContext) }
    private val taskDeleteReceiver by lazy { DownloadManagerHelper.createTaskDeleteReceiver(this, mContext) }
    private val torrentAssetReceiver by lazy { DownloadManagerHelper.createTorrentAssetReceiver(this, mContext) }

    override fun initView(rootView: View) {
        super.initView(rootView)
        EventBusHelper.register(this)
        taskChangeReceiver.register()
        taskDeleteReceiver.register()
        torrentAssetReceiver.register()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
        taskChangeReceiver.unregister()
        taskDeleteReceiver.unregister()
        torrentAssetReceiver.unregister()
    }

    /**
     * EventBus delivers this on the main thread, so overrides of onAppInstalledStatus may touch
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeInstalled(appInstalledStatusEvent: AppInstalledStatusEvent) {
        onAppInstalledStatus(appInstalledStatusEvent)
    }

    /**
     * Empty defaults; of these hooks, this class itself calls only onAppInstalledStatus.
     */
    open fun onRefreshData() {}
    protected open fun onAppInstalledStatus(appInstalledStatusEvent: AppInstalledStatusEvent) {}
    open fun onTaskDeleteStatus(taskDeleteStatusEvent: TaskDeleteStatusEvent) {}
    open fun onTorrentAssetStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {}
    open fun onDownloadTaskUpdate(downloadTask: DownloadTask) {}
}
