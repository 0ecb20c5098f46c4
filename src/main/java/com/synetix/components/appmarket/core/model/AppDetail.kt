/*
 * Gson model of the full detail of one app: name, icon, ratings and per-star counts, package
 * asset, developer, media, price, pre-registration, source, permissions and version data. Nested
 * objects parse into the sibling models ApkAsset, Developer, AppImage, VideoInfo, AppSource,
 * AppPrice, PreRegister and AppDigest, so changing one of those changes how this object parses.
 * With no constructor parameters, any key the JSON omits keeps its initializer: null for objects
 * and lists, 0 for numbers, false for flags.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every SerializedName here equals its property name, so a property can be renamed in Kotlin only
 * if its annotation string stays the same. averageStar arrives ready-made and is not computed from
 * scoreNumber1 to scoreNumber5. For example, counts 0, 0, 0, 1, 1 would average 4.5, but the field
 * holds whatever the JSON sent.
 */
class AppDetail {
    /**
     * 应用名称
     */
    @Expose
    @SerializedName("appName")
    val appName: String? = null

    /**
     * 应用Icon
     */
    @Expose
    @SerializedName("appIcon")
    val appIcon: AppImage? = null

    /**
     * 平均评分
     */
    @Expose
    @SerializedName("averageStar")
    val averageStar = 0f

    /**
     * 评论数量
     */
    @Expose
    @SerializedName("commentNumber")
    private val commentNumber: Long = 0

    /**
     * Share and report links stay raw strings with no URL validation, so a null or malformed value
     * reaches callers unchanged.
     */
    @Expose
    @SerializedName("shareUrl")
    val shareUrl: String? = null

    /**
     * Like shareUrl, this is null when the key is absent.
     */
    @Expose
    @SerializedName("reportUrl")
    val reportUrl: String? = null

    /**
     * 应用包及相关信息
     */
    @Expose
    @SerializedName("apkAsset")
    val apkAsset: ApkAsset? = null

    /**
     * 开发商
     */
    @Expose
    @SerializedName("developer")
    val developer: Developer? = null

    /**
     * 应用截图列表
     */
    @Expose
    @SerializedName("screenshotList")
    val screenshotList: List<AppImage>? = null

    /**
     * 应用介绍视频
     */
    @Expose
    @SerializedName("videoInfoList")
    val videoInfoList: List<VideoInfo>? = null

    /**
     * 应用标签列表
     */
    @Expose
    @SerializedName("appTagList")
    private val appTagList: List<Any>? = null

    /**
     * 应用更新日志
     */
    @Expose
    @SerializedName("updateText")
    val updateText: String? = null

    /**
     * 应用最后更新时间
     */
    @Expose
    @SerializedName("updateTime")
    val updateTime: Long = 0

    /**
     * 是否存在历史版本的应用
     */
    @Expose
    @SerializedName("existHistoryApp")
    val existHistoryApp = false

    /**
     * 应用来源
     */
    @Expose
    @SerializedName("appSource")
    val appSource: AppSource? = null

    /**
     * 应用价格
     */
    @Expose
    @SerializedName("appPrice")
    val appPrice: AppPrice? = null

    /**
     * 预注册
     */
    @Expose
    @SerializedName("preRegister")
    val preRegister: PreRegister? = null

    /**
     * 是否能够兼容当前设备
     */
    @Expose
    @SerializedName("isCompatible")
    private val isCompatible = false

    /**
     * 1星个数
     */
    @Expose
    @SerializedName("scoreNumber1")
    val scoreNumber1: Long = 0

    /**
     * 2星个数
     */
    @Expose
    @SerializedName("scoreNumber2")
    val scoreNumber2: Long = 0

    /**
     * 3星个数
     */
    @Expose
    @SerializedName("scoreNumber3")
    val scoreNumber3: Long = 0

    /**
     * 4星个数
     */
    @Expose
    @SerializedName("scoreNumber4")
    val scoreNumber4: Long = 0

    /**
     * 5星个数
     */
    @Expose
    @SerializedName("scoreNumber5")
    val scoreNumber5: Long = 0

    /**
     * 应用唯一标识信息
     */
    @Expose
    @SerializedName("appDigest")
    val appDigest: AppDigest? = null

    /**
     * 是否需要购买
     */
    @Expose
    @SerializedName("isBuy")
    val isBuy = false

    /**
     * 此应用是否支持广告
     */
    @Expose
    @SerializedName("adSupported")
    val adSupported = false

    /**
     * 是否为官方应用市场上下架的应用
     */
    @Expose
    @SerializedName("isOfficial")
    val isOfficial = false

    /**
     * 面向的用户群体
     */
    @Expose
    @SerializedName("contentRating")
    val contentRating: List<String>? = null

    /**
     * 应用权限列表
     */
    @Expose
    @SerializedName("permissions")
    val permissions: List<String>? = null

    /**
     * 应用类型名称
     */
    @Expose
    @SerializedName("categoryName")
    val categoryName: String? = null

    /**
     * 应用最新版本状态
     */
    @Expose
    @SerializedName("appState")
    val appState: String? = null

    /**
     * 应用描述
     */
    @Expose
    @SerializedName("description")
    val description: String? = null

    /**
     * 应用版本名称
     */
    @Expose
    @SerializedName("versionName")
    val versionName: String? = null
}
