/*
 * Holds one purchase's fields under capitalized JSON names for GooglePayBean's allData payload.
 * Every property is private, so the values are only reached through Gson serialization and the
 * data class's generated methods such as toString and equals.
 */
package com.auth.app16.sdk.utils.google_trade.billing

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String, so numeric values such as purchase time and purchase state must arrive
 * already converted with toString, as GooglePayBean.capture does.
 */
data class GooglePayBeanExtra(
    /**
     * 订单 ID
     */
    @SerializedName("OrderId")
    private val orderId: String = "",
    /**
     * 包名
     */
    @SerializedName("PackageName")
    private val mPackageName: String = "",
    /**
     * SKU(只取第一个)
     */
    @SerializedName("Sku")
    private val skusStr: String = "",
    /**
     * 购买时间
     */
    @SerializedName("PurchaseTime")
    private val mPurchaseTime: String = "",
    /**
     * token
     */
    @SerializedName("PurchaseToken")
    private val mPurchaseToken: String = "",
    /**
     * 开发者自定义付款信息
     */
    @SerializedName("DeveloperPayload")
    private val mDeveloperPayload: String = "",
    /**
     * 订单 JSON 数据
     */
    @SerializedName("OriginalJson")
    private val mOriginalJson: String = "",
    /**
     * 支付状态
     */
    @SerializedName("PurchaseState")
    private val mPurchaseState: String = "",
    /**
     * 签名
     */
    @SerializedName("Signature")
    private val mSignature: String = "",
)
