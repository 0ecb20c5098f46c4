/*
 * Turns app-market results and errors into what the CMS list screens show. Exceptions become
 * user-facing strings, and page results become CmsItemMulti rows whose style follows the page
 * type. Rows then get running position numbers. assignPositions and getMaxPosition work as a pair:
 * getMaxPosition of the rows already shown is the startPosition for the next page, so numbering
 * continues across pages.
 */
package com.brilatia.arya.ui.misc.api

import android.content.Context
import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.appmarket.core.model.OfficialAppUpdate
import com.synetix.components.appmarket.core.model.PageResult
import com.synetix.components.appmarket.ok.error.ApiResultException
import com.synetix.components.appmarket.ok.error.ApiTokenException
import com.synetix.components.appmarket.ok.error.NetworkException
import com.synetix.components.appmarket.ok.error.UnknownException
import com.synetix.components.appmarket.ok.error.WebTokenException
import com.brilatia.arya.R
import com.brilatia.arya.ui.fragment.bean.CmsItemMulti
import com.brilatia.arya.ui.fragment.bean.CmsItemStyleType
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType

object CmsListMapper {

    fun isNotFound(e: Exception): Boolean {
        // Only an ApiResultException whose apiMessage is exactly NOT_FOUND counts; any other
        // exception returns false.
        return e is ApiResultException && e.apiMessage == "NOT_FOUND"
    }

    /**
     * 获取错误信息文本。可根据具体错误 类型返回更直观的提示。
     */
    fun getErrorMessage(
        mContext: Context,
        e: Exception,
    ): String {
        // For ApiResultException the server's apiMessage is shown as it is, rather than a local
        // string.
        return when (e) {
            is WebTokenException,
            is ApiTokenException,
                -> mContext.getString(R.string.error_token)

            is NetworkException -> mContext.getString(R.string.q_network_error_retry)

            is UnknownException -> mContext.getString(R.string.normal_error_info)

            is ApiResultException -> e.apiMessage

            else -> mContext.getString(R.string.normal_error_info)
        }
    }

    /**
     * 将应用商店返回的 PageResult<AppSummary> 列表转换为CmsItemMulti 列表。
     *
     * @param cmsPageUrlType 决定使用哪种 CmsItemStyleType
     */
    fun toAppItems(
        cmsPageUrlType: CmsPageUrlType,
        pageResult: PageResult<AppSummary>?,
    ): List<CmsItemMulti> {
        val list = mutableListOf<CmsItemMulti>()
        // A null page result or null data yields an empty list rather than an error.
        pageResult?.data?.forEach { appSummary ->
            val styleType = when (cmsPageUrlType) {
                CmsPageUrlType.HotApp -> CmsItemStyleType.HotApp
                CmsPageUrlType.HotGame -> CmsItemStyleType.HotGame
                CmsPageUrlType.DeveloperAppList -> CmsItemStyleType.DeveloperAppList
                CmsPageUrlType.SimilarAppList -> CmsItemStyleType.SimilarAppList
                CmsPageUrlType.SearchApp -> CmsItemStyleType.SearchAppList
                else -> CmsItemStyleType.Default
            }
            list.add(CmsItemMulti(styleType).apply { appInfo = appSummary })
        }
        return list
    }

    /**
     * 将应用商店返回的 PageResult<OfficialAppUpdate> 历史版本列表转换为 CmsItemMulti 列表。
     */
    fun toHistoryItems(
        cmsPageUrlType: CmsPageUrlType,
        pageResult: PageResult<OfficialAppUpdate>?,
    ): List<CmsItemMulti> {
        val list = mutableListOf<CmsItemMulti>()
        pageResult?.data?.forEach { appUpdate ->
            val styleType = when (cmsPageUrlType) {
                CmsPageUrlType.AppHistoryVersion -> CmsItemStyleType.AppHistoryVersion
                else -> CmsItemStyleType.Default
            }
            list.add(CmsItemMulti(styleType).apply {
                appVersion = appUpdate
                // Each history row carries the update twice: as appVersion, and wrapped in a
                // VersionItem with the flag set to true.
                versionItem = CmsItemMulti.VersionItem(true, appUpdate)
            })
        }
        return list
    }

    /**
     * 为 CmsItemMulti 列表项重新分配位置编号（从 startPosition + 1 开始）。
     */
    fun assignPositions(
        cmsList: List<CmsItemMulti>,
        startPosition: Int,
    ): List<CmsItemMulti> {
        // Positions are written into the items themselves, and the same list is returned. For
        // example, three items with startPosition 10 get 11, 12 and 13.
        cmsList.mapIndexed { index, item ->
            item.position = index + startPosition + 1
        }
        return cmsList
    }

    /**
     * 获取列表中最后一项的位置编号，列表为空时返回 0。
     */
    fun getMaxPosition(cmsList: List<CmsItemMulti>): Int {
        // Reads the last item's position, which is the highest one when the list was numbered by
        // assignPositions.
        return if (cmsList.isNotEmpty()) cmsList.last().position.toInt() else 0
    }
}
