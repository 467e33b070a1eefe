/*
 * Null-tolerant checks on Play Billing results: each one compares a possibly null
 * PurchasesResult's response code with a single BillingClient code, and one checks whether a
 * Purchase is in the purchased state.
 */
package com.auth.app16.sdk.utils.google_trade.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult

/**
 * A null result or null billingResult falls back to -1000, which matches none of the compared
 * codes, so missing data always gives false.
 */
fun PurchasesResult?.isSuccess() = (this?.billingResult?.responseCode ?: -1000) == BillingClient.BillingResponseCode.OK

fun PurchasesResult?.isCancel() =
    (this?.billingResult?.responseCode ?: -1000) == BillingClient.BillingResponseCode.USER_CANCELED

fun PurchasesResult?.isErrorOwned() =
    (this?.billingResult?.responseCode ?: -1000) == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED

fun PurchasesResult?.isErrorNotOwned() =
    (this?.billingResult?.responseCode ?: -1000) == BillingClient.BillingResponseCode.ITEM_NOT_OWNED

/**
 * Null gives false, and so does any state other than PURCHASED, such as PENDING.
 */
fun Purchase?.isPurchased() =
    this != null && purchaseState == Purchase.PurchaseState.PURCHASED
