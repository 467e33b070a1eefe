package com.auth.app16.sdk.remit.proxy

import android.os.Looper
import android.util.Log
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.sdk.utils.trade.BargainHelperIpm
import com.valdavex.atmwwtcd.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ResumeHistoryOrderTest : PayTestBase() {

    /** How often the billing library was asked to connect (each query does; no Play Store here). */
    private fun billingQueries() =
        ShadowLog.getLogsForTag("BillingClient").count { it.msg == "Starting in-app billing setup." }

    @Test
    fun signedInResumesQueryUnfinishedPurchasesUnlessAnOrderIsBeingConfirmed() {
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE)
        signedInGame()
        waitFor("history queried") { billingQueries() == 1 }

        // While an order is being confirmed, a resume does not query.
        BargainHelperIpm.getInstance().setCheckOrder(false)
        Robolectric.buildActivity(GameActivity::class.java).setup()
        BargainHelperIpm.getInstance().setCheckOrder(true)
        // Signed out, a resume does not query.
        val user = AuthInfo.getLogInUser()
        AuthInfo.exitLogin()
        Robolectric.buildActivity(GameActivity::class.java).setup()
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(1, billingQueries())
        // Signed in again, it does.
        AuthInfo.saveLogInUser(user)
        Robolectric.buildActivity(GameActivity::class.java).setup()
        waitFor("history queried again") { billingQueries() == 2 }
    }
}
