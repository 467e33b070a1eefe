/*
 * Wraps one Play Billing client for BargainHelperIpm as suspend calls. The client is built from
 * the activity's application context with the purchase listener set and the caller's builder
 * block applied, and it connects on first use and again after a disconnect. A call that cannot
 * connect gets null (product details) or the failed setup result (purchases, purchase flow), so
 * without a Play Store every purchase ends through the caller's own failure path. purchase tags
 * the order id as the obfuscated account id and waits for the purchase listener.
 */
package com.auth.app16.sdk.utils.google_trade.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class BillingHelper(activity: Activity, builder: BillingClient.Builder.() -> Unit) {

    /**
     * The purchase flow in progress; the listener completes it with the flow's result.
     */
    private var mPurchasing: CompletableDeferred<PurchasesResult>? = null

    private val mClient: BillingClient = BillingClient.newBuilder(activity.applicationContext)
        .setListener { result, purchases ->
            mPurchasing?.complete(PurchasesResult(result, purchases ?: emptyList()))
        }
        .apply(builder)
        .build()

    private suspend fun connect(): BillingResult {
        if (mClient.isReady) {
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        }
        return suspendCancellableCoroutine { cont ->
            mClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (cont.isActive) cont.resume(result)
                }

                override fun onBillingServiceDisconnected() {
                    // The next call connects again.
                }
            })
        }
    }

    private fun BillingResult.isOk() = responseCode == BillingClient.BillingResponseCode.OK

    suspend fun queryPurchases(productType: String): PurchasesResult? {
        val setup = connect()
        if (!setup.isOk()) return PurchasesResult(setup, emptyList())
        return mClient.queryPurchasesAsync(productType)
    }

    suspend fun queryProductDetails(productId: String, productType: String): List<ProductDetails>? {
        if (!connect().isOk()) return null
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(productType)
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        return mClient.queryProductDetails(params).productDetailsList
    }

    /**
     * The order id goes in as the obfuscated account id, where the result handler reads it back.
     */
    suspend fun purchase(activity: Activity, details: ProductDetails, orderId: String): PurchaseInfo? {
        val setup = connect()
        if (!setup.isOk()) return PurchaseInfo(PurchasesResult(setup, emptyList()), details.productType)
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
            )
            .setObfuscatedAccountId(orderId)
            .build()
        val purchasing = CompletableDeferred<PurchasesResult>()
        mPurchasing = purchasing
        val launch = mClient.launchBillingFlow(activity, params)
        val result = if (launch.isOk()) purchasing.await() else PurchasesResult(launch, emptyList())
        mPurchasing = null
        return PurchaseInfo(mResult = result, mType = details.productType)
    }

    suspend fun acknowledgePurchase(purchaseToken: String) {
        if (!connect().isOk()) return
        mClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        )
    }

    suspend fun consume(purchaseToken: String) {
        if (!connect().isOk()) return
        mClient.consumePurchase(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build())
    }
}
