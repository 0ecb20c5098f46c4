/*
 * Shows the list of available app updates with pull-to-refresh, a loading spinner and an error or
 * empty view. The fragment reads the shared UpdateManager status to decide whether to start a
 * quiet update check, keep the spinner up, or ask UpdatePresenter to build the list. The presenter
 * reports back through showLoading, showUpdateList and showError. onFirstLazyLoad must run first,
 * because every later path touches the lateinit views; it also attaches the presenter and
 * registers the install receiver, and onDestroyView releases both.
 */
package com.brilatia.arya.ui.fragment

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.synetix.components.appmarket.core.model.AppUpdate
import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.fragment.adapter.UpdateListAdapter
import com.brilatia.arya.ui.fragment.bean.UpdateAppMulti
import com.brilatia.arya.ui.fragment.contract.UpdateListContract
import com.brilatia.arya.ui.fragment.presenter.UpdatePresenter
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.api.CmsListMapper
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.listener.GlideScrollListener
import com.brilatia.arya.ui.misc.navigation.AppServiceStarter
import com.brilatia.arya.ui.misc.update.UpdateManager
import com.brilatia.arya.ui.receiver.InstallCompleteReceivers
import com.brilatia.arya.ui.widget.theme.ColorSwipeRefreshLayout
import ezy.ui.layout.LoadingLayout

class UpdateFragment : SingleConfigFragment(), SwipeRefreshLayout.OnRefreshListener, UpdateListContract.UpdateListView {
    private lateinit var swipeRefreshLayout: ColorSwipeRefreshLayout
    private lateinit var loadingLayout: LoadingLayout
    private lateinit var updateRecyclerView: RecyclerView

    /**
     * Holds the usable updates from the last showUpdateList call; it stays null until the first
     * list arrives.
     */
    private var usableUpdateList: List<AppUpdate>? = null

    /**
     * The receiver is built on first access, which happens in onFirstLazyLoad, so hostContext is
     * already available.
     */
    private val updateReceiver by lazy { createReceiver(hostContext) }
    private val updateAdapter by lazy { UpdateListAdapter(ArrayList()) }
    private val updatePresenter by lazy { UpdatePresenter() }
    /**
     * Starts as true and is passed to every loadUpdateList call.
     */
    private var foldIgnoreList = true

    override fun getLayoutId(): Int = R.layout.fragment_app_update

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        // The presenter is attached before any load, so that its callbacks have a view to reach.
        updatePresenter.attachView(this)
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        updateRecyclerView = rootView.findViewById(R.id.update_recycler_view)
        loadingLayout = rootView.findViewById(R.id.loading_layout)

        swipeRefreshLayout.setOnRefreshListener(this)
        updateAdapter.setOnClickPopupWindowListener(object : UpdateListAdapter.OnClickPopupWindowListener {
            override fun onUpdateAllClick(v: View) {
                // "Update all" does nothing until the first showUpdateList has delivered the usable
                // updates.
                usableUpdateList?.let {
                    updatePresenter.downloadUpdates(hostContext, it)
                }
            }

            override fun onAppOptionClick(v: View, appUpdate: AppUpdate) {
                // The last argument is true here and false in onIgnoredAppOptionClick, which is
                // the only difference between the two menu calls.
                updatePresenter.showIgnoreMenu(hostContext, v, appUpdate, true)
            }

            override fun onIgnoredAppOptionClick(v: View, appUpdate: AppUpdate) {
                updatePresenter.showIgnoreMenu(hostContext, v, appUpdate, false)
            }

            override fun onIgnoreFoldChanged(folded: Boolean) {
                // The fold state becomes the foldIgnoreList flag passed to the next list load,
                // which runs as a refresh.
                foldIgnoreList = folded
                applyUpdateStatus(false, true)
            }
        })
        updateRecyclerView.apply {
            setHasFixedSize(true)
            addOnScrollListener(GlideScrollListener())
            layoutManager = LinearLayoutManager(hostContext)
            adapter = updateAdapter
        }

        // Retry always forces a new check, whatever the current status is.
        loadingLayout.setRetryListener { applyUpdateStatus(true, false) }
        updateReceiver.register()
        // A fresh check is forced only when UpdateManager holds no updates. For example, if three
        // updates are cached and the status is Success, the list is built straight away and no
        // service is started.
        applyUpdateStatus(UpdateManager.instance.updates.isEmpty(), false)
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        AnalyticsHelper.instance.logFragmentScreenView(hostActivity, hostFragment)
    }

    override fun onRefresh() {
        applyUpdateStatus(true, false)
    }

    override fun onRevisible(rootView: View) {
        super.onRevisible(rootView)
        // onRevisible can run before onFirstLazyLoad has bound the views, so it returns early in
        // that case.
        if (!::updateRecyclerView.isInitialized) return
        // An empty adapter is left alone, so the error or up-to-date view is not disturbed.
        if (updateAdapter.getData().isEmpty()) return
        updateAdapter.notifyDataSetChanged()
    }

    /**
     * Decides the screen from the status. forceLoad or BreakOff starts a quiet update check and
     * shows the spinner. Ing only shows the spinner. Success loads the list. Failed loads the list
     * when updates are cached and otherwise shows the error. Any other status does nothing. For
     * example, with forceLoad false, status Failed and two cached updates, the list is still
     * loaded.
     */
    private fun applyUpdateStatus(forceLoad: Boolean, refresh: Boolean) {
        if (forceLoad || UpdateManager.instance.status == UpdateManager.Status.BreakOff) {
            AppServiceStarter.startAppUpdateQuietly(hostContext)
            swipeRefreshLayout.isRefreshing = true
            loadingLayout.showContent()
        } else when (UpdateManager.instance.status) {
            UpdateManager.Status.Ing -> {
                swipeRefreshLayout.isRefreshing = true
                loadingLayout.showContent()
            }

            UpdateManager.Status.Success -> {
                updatePresenter.loadUpdateList(hostContext, foldIgnoreList, refresh)
            }

            UpdateManager.Status.Failed -> {
                if (UpdateManager.instance.updates.isNotEmpty()) {
                    updatePresenter.loadUpdateList(hostContext, foldIgnoreList, refresh)
                } else {
                    // A fallback exception is used when UpdateManager recorded none, so showError
                    // always gets a message source.
                    showError(UpdateManager.instance.exception ?: Exception("UpdateManager status failed!"))
                }
            }

            else -> {
            }
        }
    }

    override fun showLoading() {
        swipeRefreshLayout.isRefreshing = true
        loadingLayout.showContent()
    }

    override fun showUpdateList(updateAppMultiList: List<UpdateAppMulti>, usableUpdateList: List<AppUpdate>, position: Int) {
        this.usableUpdateList = usableUpdateList
        swipeRefreshLayout.isRefreshing = false
        if (updateAppMultiList.isNotEmpty()) {
            updateAdapter.setNewData(updateAppMultiList)
            // Scrolls only to a valid index. With 5 items, position 4 scrolls, while -1 or 5 is
            // ignored.
            if (position in 0 until updateAdapter.getData().size) {
                val layoutManager = updateRecyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    layoutManager.scrollToPosition(position)
                }
            }
        } else {
            // An empty list is shown through the error layout, using the "up to date" text rather
            // than an error message.
            loadingLayout.setErrorText(hostContext.getString(R.string.applications_are_uip_to_date))
            loadingLayout.showError()
        }
    }

    override fun showError(e: Exception) {
        swipeRefreshLayout.isRefreshing = false
        // When rows already exist, a failure only stops the spinner and the old list stays
        // visible.
        if (updateAdapter.getData().isEmpty()) {
            loadingLayout.setErrorText(CmsListMapper.getErrorMessage(hostContext, e))
            loadingLayout.showError()
        }
    }

    /**
     * The list is not patched here; the screen is re-derived from the update status.
     */
    override fun onAppIgnored() {
        applyUpdateStatus(false, false)
    }

    override fun onIgnoreCancelled() {
        applyUpdateStatus(false, false)
    }

    override fun onRefreshData() {
        super.onRefreshData()
        // Guards against a refresh that arrives before the views are bound.
        if (::updateRecyclerView.isInitialized) {
            updateRecyclerView.scrollToPosition(0)
        }
    }

    override fun onDownloadTaskUpdate(downloadTask: DownloadTask) {
        super.onDownloadTaskUpdate(downloadTask)
        if (!::updateRecyclerView.isInitialized) return
        // The helper receives the recycler view, so progress is applied to the rows already on
        // screen.
        DownloadManagerHelper.instance.notifyTaskChanged(downloadTask, updateRecyclerView)
    }

    override fun onDestroyView() {
        // The receiver is unregistered and the presenter detached before the view is torn down, so
        // neither can call into released views.
        updateReceiver.unregister()
        updatePresenter.detachView()
        super.onDestroyView()
    }

    private fun createReceiver(context: Context) = InstallCompleteReceivers.CompleteReceiver(context, object : InstallCompleteReceivers.CompleteListener {
        override fun onComplete() {
            // The receiver only re-applies the status once both views it touches are bound.
            if (::swipeRefreshLayout.isInitialized && ::updateRecyclerView.isInitialized) {
                applyUpdateStatus(false, false)
            }
        }
    })

    companion object {
        fun newInstance(): UpdateFragment = UpdateFragment()
    }
}
