/*
 * Declares the market's HTTP endpoints for Retrofit. Each path is resolved against the base URL
 * given to Retrofit by AppMarketClient. Every method returns a Call of ApiResponse, and each
 * method taking a page query returns a PageResult.
 */
package com.synetix.components.appmarket.ok.api

import com.synetix.components.appmarket.core.misc.InstalledPackage
import com.synetix.components.appmarket.core.model.ApiResponse
import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.appmarket.core.model.AppUpdate
import com.synetix.components.appmarket.core.model.OfficialAppUpdate
import com.synetix.components.appmarket.core.model.PageResult
import com.synetix.components.appmarket.core.model.SearchHot
import com.synetix.components.appmarket.core.model.SuggestWord
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 服务接口
 */

interface ApiService {

    /**
     * Identifies the app by package name, installed version code and signatures, with no version
     * id.
     */
    @GET("pure-api/app/version")
    fun getAppVersion(
        @Query("package_name") packageName: String,
        @Query("version_code") versionCode: Long,
        @Query("signatures") signatures: String,
        @Query("page") page: Int
    ): Call<ApiResponse<PageResult<OfficialAppUpdate>>>

    /**
     * AppMarketRepository fills version_id from AppDigest.versionId.
     */
    @GET("pure-api/app/detail")
    fun getAppDetail(
        @Query("version_id") appVersionId: String,
        @Query("package_name") packageName: String,
        @Query("version_code") versionCode: Long,
        @Query("signatures") signatures: String
    ): Call<ApiResponse<AppDetail>>

    @GET("pure-api/app/req_update")
    fun getRequestUpdate(
        @Query("package_name") packageName: String
    ): Call<ApiResponse<String>>

    /**
     * The keyword goes in query "k", while searchApps uses "q".
     */
    @GET("pure-api/app/search_suggestion")
    fun getSearchSuggestion(
        @Query("k") keyword: String
    ): Call<ApiResponse<List<SuggestWord>>>

    /**
     * Both the developer's name and id are sent as query parameters.
     */
    @GET("pure-api/app/developer")
    fun getDeveloperApps(
        @Query("developer") developer: String,
        @Query("id") developerId: String,
        @Query("page") page: Int
    ): Call<ApiResponse<PageResult<AppSummary>>>

    /**
     * The only POST: the Gson converter writes the list as a JSON array with InstalledPackage's
     * serialized names, and the header sets the content type explicitly.
     */
    @POST("pure-api/app/update")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun updateApps(
        @Body request: List<InstalledPackage>,
        @Query("page") page: Int
    ): Call<ApiResponse<PageResult<AppUpdate>>>

    /**
     * category_id takes the kind string, which is "app" or "game" in AppMarketRepository.
     */
    @GET("pure-api/app/category")
    fun getCategoryApps(
        @Query("category_id") id: String,
        @Query("page") page: Int
    ): Call<ApiResponse<PageResult<AppSummary>>>

    @GET("pure-api/app/similar")
    fun getSimilarApps(
        @Query("package_name") packageName: String,
        @Query("page") page: Int
    ): Call<ApiResponse<PageResult<AppSummary>>>

    @GET("pure-api/app/search")
    fun searchApps(
        @Query("q") keyword: String,
        @Query("page") page: Int
    ): Call<ApiResponse<PageResult<AppSummary>>>

    /**
     * Takes no parameters and returns the list unpaged.
     */
    @GET("pure-api/app/search_keywords")
    fun getSearchKeywords(): Call<ApiResponse<List<SearchHot>>>

    @GET("pure-api/app/search_suggestion_prefetch")
    fun getSearchSuggestionPrefetch(): Call<ApiResponse<List<SuggestWord>>>
}
