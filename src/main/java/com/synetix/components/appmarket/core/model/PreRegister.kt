/*
 * Gson model of an app's pre-registration: how many have signed up, the release date as a raw
 * string, a discount text and two links.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * releaseDate stays a string, so any date parsing happens outside this class. preRegisterCount is
 * 0 when the key is absent.
 */
class PreRegister {
    /**
     * 已预约人数
     */
    @Expose
    @SerializedName("preRegisterCount")
    val preRegisterCount: Long = 0

    /**
     * 应用上线时间（用于预注册）
     */
    @Expose
    @SerializedName("releaseDate")
    val releaseDate: String? = null

    /**
     * 预注册领取礼包折扣描述
     */
    @Expose
    @SerializedName("discount")
    private val discount: String? = null

    /**
     * 预注册链接
     */
    @Expose
    @SerializedName("officialUrl")
    val officialUrl: String? = null

    /**
     * 预注册 Google Play 链接地址
     */
    @Expose
    @SerializedName("gpDetailUrl")
    val gpDetailUrl: String? = null
}
