/*
 * Lists crash log files in a refreshable list and lets the user delete them all from a toolbar
 * action. On the first lazy load the fragment registers itself as the presenter's view, wires the
 * swipe, retry and list widgets, and asks for a load. The presenter then answers through
 * showLoading, showFiles, showError and onPermissionDenied. The toolbar captured in
 * clearToolbarMenu is what initToolbar later fills with the delete-all menu. The view is detached
 * again in onDestroyView.
 */
package com.brilatia.arya.ui.fragment.debug_frag

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.fragment.adapter.CrashLogListAdapter
import com.brilatia.arya.ui.fragment.debug_frag.contract.FileListContract
import com.brilatia.arya.ui.fragment.debug_frag.presenter.CrashLogListPresenter
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.listener.GlideScrollListener
import com.brilatia.arya.ui.widget.theme.ColorSwipeRefreshLayout
import com.brilatia.arya.utils.io.AppFileDirs
import com.brilatia.arya.utils.io.FileUtils
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import ezy.ui.layout.LoadingLayout
import java.io.File

class CrashLogListFragment : SingleConfigFragment(), FileListContract.FileListView {

    private val presenter by lazy { CrashLogListPresenter() }
    /**
     * Starts with an empty list, and showFiles swaps in each loaded result.
     */
    private val adapter by lazy { CrashLogListAdapter(arrayListOf()) }

    private lateinit var swipeRefreshLayout: ColorSwipeRefreshLayout
    private lateinit var crashRecyclerView: RecyclerView
    private lateinit var loadingLayout: LoadingLayout

    /**
     * Set only in clearToolbarMenu, so while it is null initToolbar adds no menu and the
     * delete-all action is unavailable.
     */
    private var toolbar: Toolbar? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_crash_log_list
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        crashRecyclerView = rootView.findViewById(R.id.crash_recycler_view)
        loadingLayout = rootView.findViewById(R.id.loading_layout)
    }

    override fun clearToolbarMenu(mContext: Context, actToolbar: Toolbar) {
        super.clearToolbarMenu(mContext, actToolbar)
        this.toolbar = actToolbar
    }

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        presenter.attachView(this)
        // The swipe gesture, the retry button and the initial load all go through loadCrashLogs,
        // so each one gets the same presenter callbacks.
        swipeRefreshLayout.setOnRefreshListener { loadCrashLogs() }
        crashRecyclerView.setHasFixedSize(true)
        crashRecyclerView.addOnScrollListener(GlideScrollListener())
        crashRecyclerView.layoutManager = LinearLayoutManager(hostContext)
        crashRecyclerView.adapter = adapter
        loadingLayout.setRetryListener { loadCrashLogs() }
        // The first load starts before the menu is inflated, and the list does not depend on the
        // toolbar.
        loadCrashLogs()
        initToolbar()
    }

    private fun loadCrashLogs() {
        presenter.loadCrashLogs(hostActivity)
    }

    override fun showLoading() {
        swipeRefreshLayout.isRefreshing = true
        // Switches back to content so that a previous empty or error screen is cleared while the
        // refresh spinner shows.
        loadingLayout.showContent()
    }

    override fun showFiles(fileList: List<File>) {
        swipeRefreshLayout.isRefreshing = false
        adapter.setNewData(fileList)
        // Checks the adapter's data after replacing it, so an empty file list switches the loading
        // layout to its showEmpty state.
        if (adapter.data.isEmpty()) {
            loadingLayout.showEmpty()
        }
    }

    override fun showError(e: Exception) {
        // The exception itself is not shown, and the error state's retry listener reloads the
        // list.
        swipeRefreshLayout.isRefreshing = false
        loadingLayout.showError()
    }

    override fun onPermissionDenied() {
        // Shows the same error screen as a failed load, so retry can ask again.
        loadingLayout.showError()
    }

    override fun onDestroyView() {
        // Detached before super tears the view down, so later presenter callbacks do not reach the
        // destroyed widgets.
        presenter.detachView()
        super.onDestroyView()
    }

    private fun initToolbar() {
        toolbar?.run {
            inflateMenu(R.menu.menu_crash_log_list)
            val clear = menu.findItem(R.id.action_clear_empty)
            clear.icon = IconHelper.createWhiteIcon(hostContext, GoogleMaterial.Icon.gmd_delete)
            clear.setOnMenuItemClickListener {
                showDeleteAllDialog()
                // Returning false reports the click as not consumed by this listener. The dialog
                // has already been shown.
                false
            }
        }
    }

    private fun showDeleteAllDialog() {
        MaterialDialog(hostContext)
                .title(res = R.string.hint)
                .message(res = R.string.delete_all_file)
                .negativeButton(android.R.string.cancel)
                .positiveButton(android.R.string.ok) {
                    // Deletes the whole crash directory and then reloads, so the list ends up
                    // empty and showFiles switches to the empty state.
                    FileUtils.delete(AppFileDirs.crashDir)
                    loadCrashLogs()
                }
                .show()
    }
}
