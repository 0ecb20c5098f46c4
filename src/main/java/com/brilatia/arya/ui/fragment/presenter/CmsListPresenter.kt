/*
 * Loads one page of CMS list items for a list view, picking a repository query by the page URL
 * type and handing the result or error back to the view. loadPage runs on the presenter scope,
 * switches the view's refreshing state, runs fetchPageList on Dispatchers.Default, then passes the
 * items and the hasMore flag to the view. pageNumber, cursor and hasMore persist across calls: a
 * refresh resets the first two, and every fetch advances pageNumber. The similar, developer,
 * history and search types read their query parameter from the config given to setFragmentConfig.
 */
package com.brilatia.arya.ui.fragment.presenter

import android.content.Context
import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.appmarket.core.model.OfficialAppUpdate
import com.synetix.components.appmarket.core.model.PageResult
import com.synetix.components.appmarket.ok.AppMarketRepository
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.fragment.bean.CmsItemMulti
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType
import com.brilatia.arya.ui.fragment.contract.CmsListContract
import com.brilatia.arya.ui.misc.api.CmsListMapper
import com.brilatia.arya.utils.json.AppJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Presenter that loads the paged CMS list data.
 */
class CmsListPresenter : BasePresenter<CmsListContract.CmsListView>() {

    /**
     * Its fragParamsData is read as a package name, developer JSON, app digest JSON or search
     * keyword, depending on the page type.
     */
    private var fragmentConfig: FragmentSingleConfigBean? = null
    /**
     * This 1-based page index is sent to the repository.
     */
    private var pageNumber = 1
    /**
     * This is the highest position assigned so far to hot app or hot game items, passed as the
     * offset when numbering the next page.
     */
    private var cursor = 0
    /**
     * loadPage reads this flag after fetchPageList returns, so it reflects the page just loaded.
     */
    private var hasMore = false

    fun setFragmentConfig(fragmentSingleConfigBean: FragmentSingleConfigBean) {
        this.fragmentConfig = fragmentSingleConfigBean
    }

    fun loadPage(mContext: Context, isRefresh: Boolean, cmsPageUrlType: CmsPageUrlType) {
        // If no view is attached, nothing is launched.
        val listView = view ?: return
        scope.launch {
            try {
                listView.setRefreshing(isRefresh)
                val multiList = withContext(Dispatchers.Default) {
                    fetchPageList(mContext, isRefresh, cmsPageUrlType)
                }
                listView.showCmsList(multiList, isRefresh, hasMore)
            } catch (e: Exception) {
                e.printStackTrace()
                listView.showError(e, isRefresh)
            }
        }
    }

    private suspend fun fetchPageList(
        context: Context,
        isRefresh: Boolean,
        cmsPageUrlType: CmsPageUrlType
    ): List<CmsItemMulti> {
        // This reset means an unhandled page type reports no further pages.
        hasMore = false
        // For example, a refresh after three loaded pages requests page 1 again and restarts
        // positions from 0.
        if (isRefresh) {
            pageNumber = 1
            cursor = 0
        }

        val resultEntity: List<CmsItemMulti>? = when (cmsPageUrlType) {
            CmsPageUrlType.HotApp -> {
                val page = AppMarketRepository.getHotAppsAsync(context, pageNumber)
                hasMore = page.hasNext
                // The cursor moves to the largest position in this page, so the next page
                // continues numbering after it.
                CmsListMapper.assignPositions(CmsListMapper.toAppItems(cmsPageUrlType, page), cursor).also {
                    cursor = CmsListMapper.getMaxPosition(it)
                }
            }

            CmsPageUrlType.HotGame -> {
                val page = AppMarketRepository.getHotGamesAsync(context, pageNumber)
                hasMore = page.hasNext
                CmsListMapper.assignPositions(CmsListMapper.toAppItems(cmsPageUrlType, page), cursor).also {
                    cursor = CmsListMapper.getMaxPosition(it)
                }
            }

            // The remaining branches leave the cursor unchanged.
            CmsPageUrlType.SimilarAppList -> {
                fetchSimilarApps(context).let {
                    hasMore = it.hasNext
                    CmsListMapper.toAppItems(cmsPageUrlType, it)
                }
            }

            CmsPageUrlType.DeveloperAppList -> {
                fetchDeveloperApps(context).let {
                    hasMore = it.hasNext
                    CmsListMapper.toAppItems(cmsPageUrlType, it)
                }
            }

            CmsPageUrlType.AppHistoryVersion -> {
                fetchHistoryVersions(context).let {
                    hasMore = it.hasNext
                    CmsListMapper.toHistoryItems(cmsPageUrlType, it)
                }
            }

            CmsPageUrlType.SearchApp -> {
                fetchSearchResults(context).let {
                    hasMore = it.hasNext
                    CmsListMapper.toAppItems(cmsPageUrlType, it)
                }
            }

            else -> null
        }

        // This also runs for unhandled types, which makes no request.
        pageNumber += 1
        // An unhandled type yields null, which becomes an empty list.
        return resultEntity ?: ArrayList()
    }

    private suspend fun fetchSimilarApps(context: Context): PageResult<AppSummary> {
        return fragmentConfig?.fragParamsData?.let { packageName ->
            AppMarketRepository.getSimilarAppsAsync(context, packageName, pageNumber)
        } ?: PageResult(null, false)
    }

    private suspend fun fetchDeveloperApps(context: Context): PageResult<AppSummary> {
        return fragmentConfig?.fragParamsData?.let { developerJson ->
            val developer = AppJsonParser.parseAppDetail(developerJson) ?: return PageResult(null, false)
            AppMarketRepository.getDeveloperAppsAsync(context, developer.name, developer.id, pageNumber)
        } ?: PageResult(null, false)
    }

    private suspend fun fetchHistoryVersions(context: Context): PageResult<OfficialAppUpdate> {
        return fragmentConfig?.fragParamsData?.let { digestJson ->
            val appDigest = AppJsonParser.parseAppBean(digestJson) ?: return PageResult(null, false)
            // As with the developer list, a failed parse returns from fetchHistoryVersions without
            // a request.
            AppMarketRepository.getAppVersionsAsync(context, appDigest, pageNumber)
        } ?: PageResult(null, false)
    }

    private suspend fun fetchSearchResults(context: Context): PageResult<AppSummary> {
        return fragmentConfig?.fragParamsData?.let { keyword ->
            AppMarketRepository.searchAppsAsync(context, keyword, pageNumber)
        } ?: PageResult(null, false)
    }
}
