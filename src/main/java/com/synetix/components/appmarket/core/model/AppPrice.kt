/*
 * Gson model of an app's price data. All four values stay strings exactly as the JSON sends them,
 * so no number or currency parsing happens here.
 */
package com.synetix.components.appmarket.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppPrice {
    /**
     * 应用原价
     */
    @Expose
    @SerializedName("priceOld")
    val priceOld: String? = null

    /**
     * 应用价格
     */
    @Expose
    @SerializedName("price")
    val price: String? = null

    /**
     * 应用价格的折扣
     */
    @Expose
    @SerializedName("priceDiscount")
    val priceDiscount: String? = null

    /**
     * gp详情链接
     */
    @Expose
    @SerializedName("gpDetailUrl")
    val gpDetailUrl: String? = null
}
