/*
 * Gson model of a server callback record for one purchase token, mapping the JSON key of the same
 * name onto each field.
 */
package com.auth.app16.sdk.utils.google_trade.model

import com.google.gson.annotations.SerializedName

/**
 * order is the only mutable field, and it defaults to an empty string when a constructor call
 * omits it.
 */
data class CallBackBean(
    @SerializedName("purchaseToken")
    val purchaseToken: String?,
    @SerializedName("purchaseState")
    val purchaseState: Int,
    @SerializedName("acknowledgementState")
    val acknowledgementState: Int,
    @SerializedName("consumptionState")
    val consumptionState: Int,
    @SerializedName("productId")
    val productId: String?,
    @SerializedName("price")
    val price: Double,
    @SerializedName("currencyUnit")
    val currencyUnit: String?,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("order")
    var order: String = ""
)
