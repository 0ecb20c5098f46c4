/*
 * Shows a paged, pull-to-refresh list of CMS items whose source is the CmsPageUrlType taken from
 * the fragment's single config. onFirstLazyLoad runs the setup once: it wires the views, hands the
 * config to CmsListPresenter and starts the first load. Refresh, retry and load-more all go
 * through loadData, and the presenter answers through setRefreshing, showCmsList and showError.
 * Download and torrent events are passed to DownloadManagerHelper so the visible rows can update.
 */
package com.brilatia.arya.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.R
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.base.fragment.SingleConfigFragment
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.fragment.adapter.CmsMultiItemAdapter
import com.brilatia.arya.ui.fragment.bean.CmsItemMulti
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType
import com.brilatia.arya.ui.fragment.contract.CmsListContract
import com.brilatia.arya.ui.fragment.presenter.CmsListPresenter
import com.brilatia.arya.ui.misc.LoadMoreViewHelper
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.api.CmsListMapper
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.listener.GlideScrollListener
import com.brilatia.arya.ui.widget.theme.ColorSwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import ezy.ui.layout.LoadingLayout

class CmsFragment : SingleConfigFragment(), SwipeRefreshLayout.OnRefreshListener, CmsListContract.CmsListView, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var loadingLayout: LoadingLayout
    private lateinit var colorSwipeRefreshLayout: ColorSwipeRefreshLayout
    private lateinit var cmsRecyclerView: RecyclerView
    /**
     * Copied from the single config during the first load. While it is null, loadData sends no
     * request, so refresh, retry and load-more all do nothing.
     */
    private var cmsPageUrlType: CmsPageUrlType? = null

    private val presenter: CmsListPresenter by lazy {
        CmsListPresenter()
    }
    /**
     * Built on first access, which in this class is in onFirstLazyLoad. It starts with an empty
     * list that showCmsList fills.
     */
    private val adapter: CmsMultiItemAdapter by lazy {
        CmsMultiItemAdapter(hostContext, ArrayList())
    }

    override fun onFirstLazyLoad(rootView: View) {
        super.onFirstLazyLoad(rootView)
        presenter.attachView(this)

        loadingLayout = rootView.findViewById(R.id.loading_layout)
        colorSwipeRefreshLayout = rootView.findViewById(R.id.color_swipe_refresh_layout)
        cmsRecyclerView = rootView.findViewById(R.id.cms_recycler_view)

        // Retry from the error or empty screen reloads from the first page, the same as a
        // pull-to-refresh.
        loadingLayout.setRetryListener(View.OnClickListener {
            loadData(true)
        })

        colorSwipeRefreshLayout.setOnRefreshListener(this)

        adapter.run {
            setLoadMoreView(LoadMoreViewHelper.instance.createLoadMoreView())
            // When the list reaches its end, the load-more footer calls onLoadMoreRequested, which
            // asks for the next page with refresh set to false.
            setOnLoadMoreListener(this@CmsFragment, cmsRecyclerView)
        }

        cmsRecyclerView.run {
            // Inside run, a bare adapter names the RecyclerView's own property, so the qualifier
            // is needed to reach this fragment's lazy adapter.
            adapter = this@CmsFragment.adapter
            layoutManager = LinearLayoutManager(hostContext)
            setHasFixedSize(true)
            addOnScrollListener(GlideScrollListener())
        }

        // This has to run before the loadData call below. Otherwise cmsPageUrlType is still null
        // and the first load is skipped; if no config was set, the page never loads.
        singleConfigOrNull?.run {
            this@CmsFragment.cmsPageUrlType = this.cmsPageUrlType
            presenter.setFragmentConfig(this)
        }

        loadData(true)
    }

    override fun onVisibleLoad() {
        super.onVisibleLoad()
        AnalyticsHelper.instance.logFragmentScreenView(hostActivity, hostFragment)
    }

    private fun loadData(refresh: Boolean) {
        cmsPageUrlType?.run {
            presenter.loadPage(hostContext, refresh, this)
        }
    }

    override fun onRefresh() {
        loadData(true)
    }

    override fun onLoadMoreRequested() {
        loadData(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cms_multi
    }

    /**
     * Besides setting the spinner, this switches the loading layout back to its content view,
     * which clears any earlier error or empty screen.
     */
    override fun setRefreshing(refresh: Boolean) {
        colorSwipeRefreshLayout.isRefreshing = refresh

        loadingLayout.showContent()
    }

    /**
     * The load-more footer is settled before the data changes. A refresh replaces all rows and any
     * other call appends. The emptiness check reads the adapter's merged data, so an empty later
     * page after earlier rows does not reach showEmpty.
     */
    override fun showCmsList(cmsItemBeanList: List<CmsItemMulti>, refresh: Boolean, hasMore: Boolean) {
        colorSwipeRefreshLayout.isRefreshing = false
        adapter.loadMoreComplete()

        if (refresh) {
            adapter.setNewData(cmsItemBeanList)
        } else {
            adapter.addData(cmsItemBeanList)
        }

        if (!hasMore) {
            adapter.loadMoreEnd()
        }
        if (adapter.data.isEmpty()) {
            loadingLayout.showEmpty()
        }
    }

    override fun showError(e: Exception, refresh: Boolean) {
        colorSwipeRefreshLayout.isRefreshing = false

        // With no rows, the whole page becomes an error screen with a message from CmsListMapper.
        // When rows are already shown, they are kept and only the load-more footer is marked as
        // failed.
        if (adapter.data.size == 0) {
            loadingLayout.setErrorText(CmsListMapper.getErrorMessage(hostContext, e))
            loadingLayout.showError()
        } else {
            adapter.loadMoreFail()
        }
    }

    override fun onRefreshData() {
        super.onRefreshData()
        // Guards against this running before onFirstLazyLoad has assigned the view, because
        // reading an uninitialized lateinit property throws.
        if (this::cmsRecyclerView.isInitialized) {
            cmsRecyclerView.scrollToPosition(0)
        }
    }

    override fun onDownloadTaskUpdate(downloadTask: DownloadTask) {
        super.onDownloadTaskUpdate(downloadTask)
        if (!this::cmsRecyclerView.isInitialized) return

        DownloadManagerHelper.notifyTaskChanged(downloadTask, cmsRecyclerView)
    }

    override fun onTorrentAssetStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {
        super.onTorrentAssetStatus(torrentAssetStatusEvent)
        if (!this::cmsRecyclerView.isInitialized) return

        DownloadManagerHelper.notifyTorrentStatusChanged(torrentAssetStatusEvent, cmsRecyclerView)
    }

    override fun onDestroyView() {
        // Pairs with attachView in onFirstLazyLoad and happens before the base class tears the
        // view down.
        presenter.detachView()
        super.onDestroyView()
    }

    companion object CmsFragmentFactory {
        /**
         * The bean is stored on the fragment and read back as singleConfigOrNull in
         * onFirstLazyLoad, which is where the page type comes from.
         */
        fun newInstance(fragmentSingleConfigBean: FragmentSingleConfigBean): CmsFragment {
            val tabContentFragment = CmsFragment()
            tabContentFragment.setSingleConfig(fragmentSingleConfigBean)

            return tabContentFragment
        }
    }
}
