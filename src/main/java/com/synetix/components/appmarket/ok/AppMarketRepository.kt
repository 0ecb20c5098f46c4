/*
 * Offers one suspend wrapper per ApiService endpoint. Each wrapper reads AppMarketClient.instance
 * on every call and awaits the Retrofit Call through enqueueAwait. Endpoints that return a
 * PageResult use ListCallback. All others, including the plain-list keyword and suggestion
 * endpoints, use ValueCallback. AppMarketClient.init must have run first, or reading appMarketApi
 * throws.
 */
package com.synetix.components.appmarket.ok

import android.content.Context
import com.synetix.components.appmarket.core.misc.InstalledPackage
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.ok.callback.ListCallback
import com.synetix.components.appmarket.ok.callback.ValueCallback
import com.synetix.components.appmarket.ok.callback.enqueueAwait

object AppMarketRepository {

    /**
     * Uses the same endpoint as getHotGamesAsync; only the first argument differs.
     */
    suspend fun getHotAppsAsync(context: Context, page: Int) =
        AppMarketClient.instance.appMarketApi.getCategoryApps("app", page)
            .enqueueAwait(ListCallback(context))

    /**
     * Sends "game" as category_id, where getHotAppsAsync sends "app".
     */
    suspend fun getHotGamesAsync(context: Context, page: Int) =
        AppMarketClient.instance.appMarketApi.getCategoryApps("game", page)
            .enqueueAwait(ListCallback(context))

    /**
     * The package name chooses the app whose similar apps are listed, and page selects the result
     * page.
     */
    suspend fun getSimilarAppsAsync(context: Context, packageName: String, page: Int) =
        AppMarketClient.instance.appMarketApi.getSimilarApps(packageName, page)
            .enqueueAwait(ListCallback(context))

    suspend fun getDeveloperAppsAsync(
        context: Context,
        developer: String,
        developerId: String,
        page: Int
    ) =
        AppMarketClient.instance.appMarketApi.getDeveloperApps(developer, developerId, page)
            .enqueueAwait(ListCallback(context))

    /**
     * AppDigest supplies versionId, packageName, versionCode and signatures, in the order the
     * detail endpoint's parameters expect.
     */
    suspend fun getAppDetailAsync(context: Context, appDigest: AppDigest) =
        AppMarketClient.instance.appMarketApi.getAppDetail(
            appDigest.versionId,
            appDigest.packageName,
            appDigest.versionCode,
            appDigest.signatures
        ).enqueueAwait(ValueCallback(context))

    /**
     * Unlike the detail call, versionId is not sent here.
     */
    suspend fun getAppVersionsAsync(context: Context, appDigest: AppDigest, page: Int) =
        AppMarketClient.instance.appMarketApi.getAppVersion(
            appDigest.packageName,
            appDigest.versionCode,
            appDigest.signatures,
            page
        ).enqueueAwait(ListCallback(context))

    /**
     * The list is posted as the JSON body, and page goes in the query string.
     */
    suspend fun updateAppsAsync(
        context: Context,
        list: List<InstalledPackage>,
        page: Int
    ) =
        AppMarketClient.instance.appMarketApi.updateApps(list, page)
            .enqueueAwait(ListCallback(context))

    /**
     * The payload is a List of SearchHot, yet it arrives as one value through ValueCallback.
     */
    suspend fun getSearchKeywordsAsync(context: Context) =
        AppMarketClient.instance.appMarketApi.getSearchKeywords()
            .enqueueAwait(ValueCallback(context))

    suspend fun searchAppsAsync(context: Context, keyword: String, page: Int) =
        AppMarketClient.instance.appMarketApi.searchApps(keyword, page).enqueueAwait(ListCallback(context))

    /**
     * The payload is a bare String wrapped in ApiResponse.
     */
    suspend fun getRequestUpdateAsync(context: Context, packageName: String) =
        AppMarketClient.instance.appMarketApi.getRequestUpdate(packageName).enqueueAwait(ValueCallback(context))

    suspend fun getSearchSuggestionAsync(context: Context, word: String) =
        AppMarketClient.instance.appMarketApi.getSearchSuggestion(word).enqueueAwait(ValueCallback(context))

    suspend fun getSearchSuggestionPrefetchAsync(context: Context) =
        AppMarketClient.instance.appMarketApi.getSearchSuggestionPrefetch().enqueueAwait(ValueCallback(context))
}
