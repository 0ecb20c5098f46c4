/*
 * Gson model of one app's list-level summary: name, icon, rating, developer, price, digest,
 * pre-registration and state. Unlike AppDetail, the name is read from key "label" and the icon
 * from key "icon".
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON keep their initializers, so averageStar reads 0 and objects read
 * null. A rating of 0 cannot be told apart from an absent one.
 */
class AppSummary {
    /**
     * 评分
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
     * 应用开发商
     */
    @Expose
    @SerializedName("developer")
    val developer: Developer? = null

    /**
     * 应用价格
     */
    @Expose
    @SerializedName("appPrice")
    val appPrice: AppPrice? = null

    /**
     * 预注册信息
     */
    @Expose
    @SerializedName("preRegister")
    private val preRegister: PreRegister? = null

    /**
     * 应用的唯一标识
     */
    @Expose
    @SerializedName("appDigest")
    val appDigest: AppDigest? = null

    /**
     * 应用的安装状态
     */
    @Expose
    @SerializedName("appState")
    private val appState: String? = null

    /**
     * 应用Icon
     */
    @Expose
    @SerializedName("icon")
    val icon: AppImage? = null

    /**
     * 应用名称
     */
    @Expose
    @SerializedName("label")
    val label: String? = null
}
