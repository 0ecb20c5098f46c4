/*
 * Shows the installed-app list and drives it through AppListPresenter as a view and presenter
 * pair. Setup happens once in onFirstLazyLoad, which attaches the presenter, finds the views and
 * starts the first load. The presenter then reports back through showLoading, showAppList or
 * showError. Swipe-to-refresh and the retry button ask for a refresh, install events ask for a
 * plain reload, and onDestroyView detaches the presenter.
 */
package com.brilatia.arya.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.event.AppInstalledStatusEvent
import com.brilatia.arya.ui.fragment.adapter.AppInstalledAdapter
import com.brilatia.arya.ui.fragment.contract.InstalledAppsContract
import com.brilatia.arya.ui.fragment.presenter.AppListPresenter
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.listener.GlideScrollListener
import com.brilatia.arya.ui.widget.theme.ColorSwipeRefreshLayout
import com.brilatia.arya.utils.bean.AppInfo
import ezy.ui.layout.LoadingLayout

/**
 * Lists the installed apps that are not system apps, newest update first. The first load uses the
 * install manager's list; a refresh rescans, and every install or removal reloads.
 */
class InstalledAppFragment : SingleConfigFragment(), SwipeRefreshLayout.OnRefreshListener,
    InstalledAppsContract.InstalledAppsView {

    companion object {
        fun newInstance(): InstalledAppFragment {
            return InstalledAppFragment()
        }
    }

    /**
     * Lazy, so the presenter and adapter are created only when first used, after the host activity
     * exists.
     */
    private val presenter by lazy { AppListPresenter() }
    /**
     * Starts with an empty list; showAppList replaces the data on every load.
     */
    private val installedAppAdapter by lazy { AppInstalledAdapter(hostActivity, ArrayList()) }

    /**
     * Set only in onFirstLazyLoad. Code that can run earlier checks isInitialized first.
     */
    private lateinit var colorSwipeRefreshLayout: ColorSwipeRefreshLayout
    private lateinit var installedAppRecyclerView: RecyclerView
    private lateinit var loadingLayout: LoadingLayout

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        // Attached before any load, so the presenter's callbacks have a view to reach.
        presenter.attachView(this)
        colorSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        installedAppRecyclerView = rootView.findViewById(R.id.installed_app_recycler_view)
        loadingLayout = rootView.findViewById(R.id.loading_layout)

        installedAppRecyclerView.adapter = installedAppAdapter
        // Tells RecyclerView that item changes never resize the list view itself, so it can skip
        // relayout.
        installedAppRecyclerView.setHasFixedSize(true)
        installedAppRecyclerView.layoutManager = LinearLayoutManager(hostContext)
        installedAppRecyclerView.addOnScrollListener(GlideScrollListener())

        // Retry from the error layout forces a rescan, the same as a swipe refresh.
        loadingLayout.setRetryListener { loadApps(true) }
        colorSwipeRefreshLayout.setOnRefreshListener(this)

        // false asks the presenter for its path without a refresh on the first load.
        loadApps(false)
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        AnalyticsHelper.logFragmentScreenView(hostActivity, hostFragment)
    }

    private fun loadApps(isRefresh: Boolean) {
        presenter.loadAppList(hostContext, isRefresh)
    }

    override fun onRefresh() {
        loadApps(true)
    }

    override fun showLoading() {
        // The content stays visible under the refresh spinner, so an earlier list remains on
        // screen while loading.
        loadingLayout.showContent()
        colorSwipeRefreshLayout.isRefreshing = true
    }

    override fun showAppList(apps: List<AppInfo>) {
        colorSwipeRefreshLayout.isRefreshing = false
        installedAppAdapter.setNewData(apps)
        // The adapter's data is checked after setNewData. An empty result shows the empty layout,
        // and a non-empty one keeps the content layout that showLoading set.
        if (installedAppAdapter.data.isEmpty()) {
            loadingLayout.showEmpty()
        }
    }

    override fun showError(exception: Exception) {
        colorSwipeRefreshLayout.isRefreshing = false
        // A list already shown stays; the error layout only replaces an empty one.
        if (installedAppAdapter.data.isEmpty()) {
            loadingLayout.showError()
        }
    }

    override fun onRefreshData() {
        super.onRefreshData()
        if (::installedAppRecyclerView.isInitialized) {
            // The views may not exist yet if the first lazy load has not run, so scrolling is
            // skipped then.
            installedAppRecyclerView.scrollToPosition(0)
        }
    }

    /**
     * The install manager has already added or removed the app, so its list is read again.
     */
    override fun onAppInstalledStatus(appInstalledStatusEvent: AppInstalledStatusEvent) {
        super.onAppInstalledStatus(appInstalledStatusEvent)
        // Events that arrive before the first lazy load are ignored, because that load will read
        // the list anyway.
        if (!::installedAppRecyclerView.isInitialized) return
        loadApps(false)
    }

    override fun onDestroyView() {
        // Detached before the views are destroyed, so no callback touches a destroyed view.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_installed_app
    }
}
