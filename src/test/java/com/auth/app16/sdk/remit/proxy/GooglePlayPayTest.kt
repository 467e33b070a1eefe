package com.auth.app16.sdk.remit.proxy

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.remit.RemitPanel
import com.auth.app16.sdk.utils.google_trade.PayHelperResultHandler
import com.auth.app16.sdk.utils.google_trade.billing.PurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GooglePlayPayTest : PayTestBase() {

    @Test
    fun unpaidPurchaseEndsInErrorAndAPurchaseConfirmedByTheServerEndsInSuccess() {
        val game = signedInGame()
        assertEquals("ok", order().startPaying(game))
        val pay = Robolectric.buildActivity(RemitPanel::class.java, shadowOf(game).nextStartedActivity).setup()

        // /pay keeps a Google order; with no Play Store the purchase ends through the code's own error path.
        waitFor("error()") { failed == 1 }
        // single() also asserts that exactly one order was posted.
        val number = server.state.orders.values.single().get("number").asString
        assertEquals("gopay", server.state.orders.getValue(number).get("pay_type").asString)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_16_str_no_go_goods), lastToast())
        assertTrue(pay.get().isFinishing)

        // A purchase Play would hand back for that order (its number as the obfuscated account id).
        fun purchase(product: String) = Purchase("""{"orderId":"GPA.1","packageName":"com.valdavex.atmwwtcd","productId":"$product",
            "purchaseTime":1,"purchaseState":0,"purchaseToken":"pt-$product","obfuscatedAccountId":"$number","acknowledged":true}""", "sig")
        // An OK result lets the handler treat the purchase list as a successful query.
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Each call wraps one purchase as an INAPP result, just as a query would return it.
        fun handBack(product: String) = PayHelperResultHandler()
            .handPurchase(PurchaseInfo(PurchasesResult(ok, listOf(purchase(product))), BillingClient.ProductType.INAPP))
        // The server confirms none for another product: error() with its message.
        handBack("gem_999")
        waitFor("error() again") { failed == 2 }
        assertEquals("The purchase does not match order $number", lastToast())
        // This product matches the order, so the server sets its status to "paid" and the
        // listener's success count reaches 1.
        handBack("gem_60")
        waitFor("success()") { paid == 1 }
        assertEquals("paid", server.state.orders.getValue(number).get("status").asString)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_16_str_pay_success_hint), lastToast())

        // Closing the pay screen ends the payment.
        pay.destroy()
        assertNull(AppHolder16.onPaying().iPayListener)
    }
}
