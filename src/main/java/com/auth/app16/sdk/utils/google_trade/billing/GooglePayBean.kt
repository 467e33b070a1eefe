/*
 * Builds a JSON-ready report of completed Google Play purchases for a user and order. capture
 * walks the purchases, asks BargainHelperIpm to acknowledge any that are not yet acknowledged, and
 * copies each one into a GooglePayBeanExtra. It then stores that list as a JSON string in allData.
 * toMap turns the whole bean into a map keyed by the serialized names.
 */
package com.auth.app16.sdk.utils.google_trade.billing

import com.android.billingclient.api.Purchase
import com.blankj.utilcode.util.GsonUtils
import com.auth.app16.sdk.utils.trade.BargainHelperIpm
import com.google.gson.annotations.SerializedName

data class GooglePayBean(
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("token")
    val token: String = "",
    @SerializedName("orderno")
    val orderNo: String = "",
    @SerializedName("allData")
    var allData: String = "",
) {

    /**
     * Returns this same bean so calls can chain; the only field it changes is allData.
     */
    fun capture(mLs: List<Purchase>) = this.apply {
        val ls = ArrayList<GooglePayBeanExtra>()
        for (purchase in mLs) {
            // Any purchase that is not in the purchased state leaves allData untouched
            if (!purchase.isPurchased()) {
                // Earlier purchases in the list may already have been passed to toAcknowledge,
                // even though none of them are recorded.
                return@apply
            }
            // Acknowledgement is requested while capturing, so calling capture has a side effect
            // beyond filling allData.
            if (!purchase.isAcknowledged) {
                BargainHelperIpm.getInstance().toAcknowledge(purchase.purchaseToken)
            }
            ls.add(
                GooglePayBeanExtra(
                    orderId = purchase.orderId ?: "",
                    mPackageName = purchase.packageName,
                    skusStr = if (purchase.skus.isEmpty()) "" else purchase.skus[0],
                    mPurchaseTime = purchase.purchaseTime.toString(),
                    mPurchaseToken = purchase.purchaseToken,
                    mDeveloperPayload = purchase.accountIdentifiers?.obfuscatedAccountId ?: "",
                    mOriginalJson = purchase.originalJson,
                    mPurchaseState = purchase.purchaseState.toString(),
                    mSignature = purchase.signature
                )
            )
        }
        // An empty input list leaves allData at whatever value it already held.
        if (ls.isNotEmpty()) {
            allData = GsonUtils.toJson(ls)
        }
    }

    fun toMap(): Map<String, Any> {
        // Serializing and then parsing back makes the map keys the @SerializedName names (uid,
        // token, orderno, allData). allData stays a JSON string inside the map rather than
        // becoming a nested list.
        return GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>
    }
}
