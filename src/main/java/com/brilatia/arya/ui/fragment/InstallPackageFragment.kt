/*
 * Lists the APK and XAPK packages found on local storage in a swipe-to-refresh list. A presenter
 * loads them and reports back through showLoading, showResults and showError. Setup runs on the
 * first lazy load: views are bound, the adapter is wired, then a storage permission request either
 * starts loading or shows an error with a retry that opens settings. Download events keep the list
 * current: a successful download is parsed off the main thread and put on top unless its path is
 * listed, and a task delete drops the row for a path that is no longer valid.
 */
package com.brilatia.arya.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.synetix.components.ultradownloader.db.DownloadTask
import com.synetix.components.ultradownloader.db.enums.DownloadTaskStatus
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.event.TaskDeleteStatusEvent
import com.brilatia.arya.ui.fragment.adapter.InstallPackageAdapter
import com.brilatia.arya.ui.fragment.contract.InstallPackageContract
import com.brilatia.arya.ui.fragment.presenter.InstallPackagePresenter
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.listener.GlideScrollListener
import com.brilatia.arya.ui.widget.theme.ColorSwipeRefreshLayout
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.apkfile.ApkFileFinder
import com.brilatia.arya.utils.bean.ApkAssetBean as ApkAsset
import com.brilatia.arya.utils.bean.ApkAssetType
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.permissions.PermissionHelper
import ezy.ui.layout.LoadingLayout
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstallPackageFragment : SingleConfigFragment(), SwipeRefreshLayout.OnRefreshListener,
    InstallPackageContract.InstallPackageView {

    companion object {
        fun newInstance(): InstallPackageFragment {
            return InstallPackageFragment()
        }
    }

    /**
     * Shared monitor around the adapter edits made by the row-delete callback, refresh and both
     * download event handlers, so a path lookup and the insert or remove that follows it are not
     * interleaved.
     */
    private val lock by lazy { Any() }
    private val presenter by lazy { InstallPackagePresenter() }
    /**
     * Starts empty; rows arrive through showResults and the download event handlers.
     */
    private val installPackageAdapter by lazy { InstallPackageAdapter(ArrayList()) }

    private lateinit var colorSwipeRefreshLayout: ColorSwipeRefreshLayout
    /**
     * Its isInitialized check is how the event handlers tell whether onFirstLazyLoad has bound the
     * views yet.
     */
    private lateinit var installPackageRecyclerView: RecyclerView
    private lateinit var loadingLayout: LoadingLayout

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        // Attached before any load can start, so presenter callbacks find this view; detached
        // again in onDestroyView.
        presenter.attachView(this)
        colorSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        installPackageRecyclerView = rootView.findViewById(R.id.install_package_recycler_view)
        loadingLayout = rootView.findViewById(R.id.loading_layout)

        installPackageRecyclerView.adapter = installPackageAdapter
        installPackageRecyclerView.setHasFixedSize(true)
        installPackageRecyclerView.layoutManager = LinearLayoutManager(hostContext)
        installPackageRecyclerView.addOnScrollListener(GlideScrollListener())

        loadingLayout.setEmptyText(hostContext.getString(R.string.empty_install_package))

        installPackageAdapter.setOnClickViewHolderCallback(object : InstallPackageAdapter.OnClickViewHolderCallback {
            override fun onApkAssetDeleted(apkAssetBean: ApkAsset) {
                synchronized(lock) {
                    // indexOf relies on the bean's equality; it gives -1 when the row is already
                    // gone, for example after a delete event, and then nothing is removed.
                    val position = installPackageAdapter.data.indexOf(apkAssetBean)
                    if (position != -1) {
                        installPackageAdapter.remove(position)
                    }
                    // Removing the last row switches to the empty state instead of leaving a blank
                    // list.
                    if (installPackageAdapter.data.isEmpty()) {
                        loadingLayout.showEmpty()
                    }
                }
            }
        })

        colorSwipeRefreshLayout.setOnRefreshListener(this)

        // Runs after the adapter and refresh listener are set, so loaded results land in a fully
        // configured view.
        checkStoragePermission()
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        AnalyticsHelper.logFragmentScreenView(hostActivity, hostFragment)
    }

    private fun checkStoragePermission() {
        coroutineScope.launch {
            // Suspends until the permission request finishes; the rest of this block runs only
            // after the user answers.
            val isGranted = PermissionHelper.requestStoragePermissions(hostContext)
            
            if (isGranted) {
                loadPackages()
            } else {
                loadingLayout.apply {
                    setRetryListener {
                        // Permission is re-checked on each retry, since it may have been granted
                        // from settings meanwhile; if it still is not granted, settings are opened
                        // again.
                        if (PermissionHelper.hasStoragePermissions(hostContext)) {
                            loadPackages()
                        } else {
                            IntentUtils.openAppSettings(hostContext)
                        }
                    }
                    setErrorText(hostContext.getString(R.string.disk_storage_permissions_not_available))
                    setRetryText(hostContext.getString(R.string.open_permissions_setting))
                    showError()
                }
            }
        }
    }

    private fun loadPackages() {
        presenter.loadLocalAssets(hostContext)
    }

    /**
     * Refresh reloads the whole list through the presenter; the lock is held only while the load
     * is started.
     */
    override fun onRefresh() {
        synchronized(lock) {
            loadPackages()
        }
    }

    override fun showLoading() {
        // Clears any empty or error overlay so the spinner shows over the list while loading.
        loadingLayout.showContent()
        colorSwipeRefreshLayout.isRefreshing = true
    }

    override fun showResults(apkAssetBeanList: List<ApkAsset>) {
        colorSwipeRefreshLayout.isRefreshing = false
        // An empty result clears the adapter's earlier rows and shows the empty state.
        installPackageAdapter.setNewData(apkAssetBeanList)
        if (apkAssetBeanList.isEmpty()) {
            loadingLayout.showEmpty()
        }
    }

    override fun showError(e: Exception) {
        colorSwipeRefreshLayout.isRefreshing = false
        // An error replaces the screen only when nothing is listed; with rows present, only the
        // spinner stops and the old rows stay visible.
        if (installPackageAdapter.data.isEmpty()) {
            loadingLayout.apply {
                setRetryListener {
                    loadPackages()
                }
                setErrorText(hostContext.getString(R.string.normal_error_info))
                setRetryText(hostContext.getString(R.string.q_load_error_click_retry))
                showError()
            }
        }
    }

    override fun onRefreshData() {
        super.onRefreshData()
        // Refresh requests can arrive before the views are bound; there is nothing to scroll then.
        if (!::installPackageRecyclerView.isInitialized) {
            return
        }
        installPackageRecyclerView.scrollToPosition(0)
    }

    override fun onTaskDeleteStatus(taskDeleteStatusEvent: TaskDeleteStatusEvent) {
        super.onTaskDeleteStatus(taskDeleteStatusEvent)
        if (!::installPackageRecyclerView.isInitialized) {
            return
        }
        // Without permission the list was never loaded, so there is no row to remove.
        if (!PermissionHelper.hasStoragePermissions(hostContext)) {
            return
        }
        val path = taskDeleteStatusEvent.downloadTask.absolutePath
        if (taskDeleteStatusEvent.status == TaskDeleteStatusEvent.Status.DELETE) {
            // The row is removed only when FileUtils rejects the path; a task deleted with its
            // file still valid keeps its row.
            if (!FileUtils.isFilePathValid(path)) {
                synchronized(lock) {
                    val position = findPositionByPath(path)
                    // The range check also rejects -1 from findPositionByPath.
                    if (position in 0 until installPackageAdapter.data.size) {
                        installPackageAdapter.remove(position)
                        updateEmptyState()
                    }
                }
            }
        }
    }

    override fun onDownloadTaskUpdate(downloadTask: DownloadTask) {
        super.onDownloadTaskUpdate(downloadTask)
        if (!::installPackageRecyclerView.isInitialized) {
            return
        }
        if (downloadTask.status != DownloadTaskStatus.Success) {
            return
        }
        if (!PermissionHelper.hasStoragePermissions(hostContext)) {
            return
        }
        val path = downloadTask.absolutePath
        if (!FileUtils.isFilePathValid(path)) {
            return
        }

        // Parse the finished download off the main thread and put it at the top of the list
        coroutineScope.launch {
            val apkAssetBean = withContext(Dispatchers.IO) {
                when {
                    // Suffix matching ignores case, so a name ending in upper case still matches;
                    // any other suffix yields null and nothing is added.
                    path.endsWith(ApkAssetType.Apk.suffix, true) -> {
                        val apkFile = File(path)
                        ApkFileFinder.parseApk(hostContext, apkFile)
                    }
                    path.endsWith(ApkAssetType.XApk.suffix, true) -> {
                        val xapkFile = File(path)
                        ApkFileFinder.parseXApk(xapkFile)
                    }
                    else -> null
                }
            }
            
            apkAssetBean?.let {
                synchronized(lock) {
                    // Checked again under the lock after parsing, because a refresh or an earlier
                    // event may have listed the same path in the meantime; this keeps the path
                    // from appearing twice.
                    if (findPositionByPath(path) == -1) {
                        installPackageAdapter.addData(0, it)
                        updateEmptyState()
                    }
                }
            }
        }
    }

    /**
     * Scans rows in order and compares the path only on the info that matches the row's type, so
     * an XApk row whose apkInfo has this path is not a match; returns -1 when no row matches.
     */
    private fun findPositionByPath(path: String): Int {
        installPackageAdapter.data.forEachIndexed { index, apkAsset ->
            val apkInfo = apkAsset.apkInfo
            val xapkInfo = apkAsset.xApkInfo
            if (apkAsset.apkAssetType == ApkAssetType.Apk && apkInfo != null && apkInfo.path == path) {
                return index
            } else if (apkAsset.apkAssetType == ApkAssetType.XApk && xapkInfo != null && xapkInfo.path == path) {
                return index
            }
        }
        return -1
    }

    /**
     * Used after a single insert or removal to switch between the empty state and the list.
     */
    private fun updateEmptyState() {
        if (installPackageAdapter.data.isEmpty()) {
            loadingLayout.showEmpty()
        } else {
            loadingLayout.showContent()
        }
    }

    override fun onDestroyView() {
        // Detached before the view is torn down, so presenter results arriving later do not touch
        // released views.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_install_package
    }
}
