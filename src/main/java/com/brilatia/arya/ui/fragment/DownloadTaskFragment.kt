/*
 * Lists download tasks and keeps that list current. After onFirstLazyLoad wires the views, the
 * first load starts at once if the UltraDownloader service is running, or else once the
 * downloader's global listener reports either success or failure. Every load goes through
 * DownloadTaskPresenter, whose results come back through showLoading, showTaskList and showError.
 * Download-status, torrent, app-install and delete events either reload the whole list or refresh
 * single rows through DownloadManagerHelper. Each event handler first checks that the recycler
 * view exists.
 */
package com.brilatia.arya.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.synetix.components.ultradownloader.UltraDownloader
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.synetix.components.ultradownloader.misc.DownloadStatusListener
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.event.AppInstalledStatusEvent
import com.brilatia.arya.ui.event.TaskDeleteStatusEvent
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.fragment.adapter.DownloadTaskListAdapter
import com.brilatia.arya.ui.fragment.bean.DownloadTaskMulti
import com.brilatia.arya.ui.fragment.contract.DownloadTaskContract
import com.brilatia.arya.ui.fragment.presenter.DownloadTaskPresenter
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.listener.GlideScrollListener
import com.brilatia.arya.ui.widget.theme.ColorSwipeRefreshLayout
import ezy.ui.layout.LoadingLayout

class DownloadTaskFragment : SingleConfigFragment(), SwipeRefreshLayout.OnRefreshListener, DownloadTaskContract.DownloadTaskView {

    private lateinit var loadingLayout: LoadingLayout
    private lateinit var colorSwipeRefreshLayout: ColorSwipeRefreshLayout
    private lateinit var downloadRecyclerView: RecyclerView

    private val presenter: DownloadTaskPresenter by lazy {
        DownloadTaskPresenter()
    }
    /**
     * Starts empty. showTaskList replaces its rows wholesale, and its data is what showError,
     * onRevisible and onTaskDeleteStatus check.
     */
    private val adapter: DownloadTaskListAdapter by lazy {
        DownloadTaskListAdapter(ArrayList())
    }

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        presenter.attachView(this)

        colorSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        downloadRecyclerView = rootView.findViewById(R.id.download_recycler_view)
        loadingLayout = rootView.findViewById(R.id.loading_layout)

        downloadRecyclerView.run {
            setHasFixedSize(true)
            addOnScrollListener(GlideScrollListener())
            layoutManager = LinearLayoutManager(hostContext)
            // Inside run, a bare adapter names the RecyclerView's own property, so the qualifier
            // is needed to reach this fragment's lazy adapter.
            adapter = this@DownloadTaskFragment.adapter
        }

        // Retry and pull-to-refresh both reload the full task list; this list has no paging.
        loadingLayout.setRetryListener(View.OnClickListener {
            loadData()
        })

        colorSwipeRefreshLayout.setOnRefreshListener(this)

        // If the service is not running yet, no load starts here and the first load waits for the
        // listener below.
        if (UltraDownloader.isServiceRunning()) {
            loadData()
        } else {
            // Load the task list once the downloader reports back, whatever the outcome
            UltraDownloader.setGlobalListener(hostContext, object : DownloadStatusListener {
                override fun onSuccess() {
                    loadData()
                }

                override fun onFailed() {
                    loadData()
                }
            })
        }
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        AnalyticsHelper.instance.logFragmentScreenView(hostActivity, hostFragment)
    }

    /**
     * Starts the spinner and switches to the content view, so an earlier error or empty screen is
     * cleared as a load begins.
     */
    override fun showLoading() {
        colorSwipeRefreshLayout.isRefreshing = true

        loadingLayout.showContent()
    }

    override fun showTaskList(taskMultiList: List<DownloadTaskMulti>) {
        colorSwipeRefreshLayout.isRefreshing = false

        // An empty result does not call setNewData, so rows from an earlier load stay in the
        // adapter while showEmpty is called.
        if (!taskMultiList.isEmpty()) {
            adapter.setNewData(taskMultiList)
        } else {
            loadingLayout.showEmpty()
        }
    }

    override fun showError(e: Exception) {
        colorSwipeRefreshLayout.isRefreshing = false

        // When rows are already shown, they stay on screen and only the spinner stops. The error
        // screen appears only when the list is empty.
        if (adapter.data.isEmpty()) {
            loadingLayout.showError()
        }
    }

    private fun loadData() {
        presenter.loadDownloadTasks(hostContext)
    }

    override fun onRefresh() {
        loadData()
    }

    /**
     * Rebinds every row when the page becomes visible again. It is skipped when the view is not
     * built yet or there are no rows to draw.
     */
    override fun onRevisible(rootView: View) {
        super.onRevisible(rootView)
        if (!this::downloadRecyclerView.isInitialized) return
        if (adapter.data.isEmpty()) return

        adapter.notifyDataSetChanged()
    }

    override fun onRefreshData() {
        super.onRefreshData()
        if (this::downloadRecyclerView.isInitialized) {
            downloadRecyclerView.scrollToPosition(0)
        }
    }

    override fun onDownloadTaskUpdate(downloadTask: DownloadTask) {
        super.onDownloadTaskUpdate(downloadTask)

        // Guards against this running before onFirstLazyLoad assigns the view, because reading an
        // uninitialized lateinit property throws.
        if (!this::downloadRecyclerView.isInitialized){
            return
        }

        // Waiting, Start and Success reload the whole list. Delete gets no action here, because
        // deleted tasks lead to a reload in onTaskDeleteStatus. Every other status only refreshes
        // the matching row through DownloadManagerHelper.
        when (downloadTask.status) {
            DownloadTaskStatus.Waiting, DownloadTaskStatus.Start, DownloadTaskStatus.Success -> {
                loadData()
            }
            DownloadTaskStatus.Delete -> {
            }
            else -> {
                DownloadManagerHelper.instance.notifyTaskChanged(downloadTask, downloadRecyclerView)
            }
        }
    }

    override fun onTorrentAssetStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {
        super.onTorrentAssetStatus(torrentAssetStatusEvent)
        if (!this::downloadRecyclerView.isInitialized) {
            return
        }

        DownloadManagerHelper.instance.notifyTorrentStatusChanged(torrentAssetStatusEvent, downloadRecyclerView)
    }

    override fun onAppInstalledStatus(appInstalledStatusEvent: AppInstalledStatusEvent) {
        super.onAppInstalledStatus(appInstalledStatusEvent)
        if (!this::downloadRecyclerView.isInitialized) return

        // Every app-install status event reloads the full list rather than a single row.
        loadData()
    }

    override fun onTaskDeleteStatus(taskDeleteStatusEvent: TaskDeleteStatusEvent) {
        super.onTaskDeleteStatus(taskDeleteStatusEvent)
        if (!this::downloadRecyclerView.isInitialized){
            return
        }
        val downloadTask = taskDeleteStatusEvent.downloadTask
        // The list reloads only when the deleted task is among the current rows. For example, with
        // 3 rows and the task at index 1, the list is fetched again. A task that is not listed
        // gives -1, and nothing happens.
        val index = adapter.indexOfTaskId(downloadTask.id)
        val taskMultiList = adapter.data
        if (index != -1 && index < taskMultiList.size) {
            loadData()
        }
    }

    override fun onDestroyView() {
        // Pairs with attachView in onFirstLazyLoad and happens before the base class tears the
        // view down.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_downloadtask_list
    }

    companion object DownloadTaskFragmentFactory {
        fun newInstance(): DownloadTaskFragment {
            return DownloadTaskFragment()
        }
    }
}
