/*
 * Holds state for one purchase query: the Play Billing PurchasesResult and its type, a list of
 * selected Purchase objects, matching server callback records, and a history-order flag.
 */
package com.auth.app16.sdk.utils.google_trade.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.auth.app16.sdk.utils.google_trade.model.CallBackBean

data class PurchaseInfo(
    var mResult: PurchasesResult? = null,
    var mType: String? = null,
    val mSelected: MutableList<Purchase> = mutableListOf(),
    var mServerModel: MutableList<CallBackBean> = mutableListOf(),
    var isHistoryOrder: Boolean = false
)
