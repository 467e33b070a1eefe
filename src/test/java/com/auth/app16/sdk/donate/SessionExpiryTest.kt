/*
 * Once the profile has loaded, the server gives the account a new token, so the token the SDK
 * saved at sign-in is no longer the current one. Tapping Clear cache must then close the panel,
 * start the login panel with the out-token type and sign the user out.
 */
package com.auth.app16.sdk.donate

import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.sdk.R
import com.auth.app16.sdk.discern.DiscernPanel
import com.auth.app16.sdk.ovum.AppHolder16
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest : UserCenterTestBase() {

    @Test
    fun anExpiredSessionClosesTheUserCenterAndOpensTheLogin() {
        startGame()
        openPanel { AppHolder16.userEvent().enterUserCenter(game) }
        idleUntil("profile") { text(R.id.mNickname) == "player01" }
        server.state.newToken(account()!!)

        clickRow("Clear cache")
        idleUntil("closed") { panel.isFinishing }
        assertEquals(DiscernPanel.out_token, started(panel, DiscernPanel::class.java)!!.getStringExtra("type"))
        assertTrue(AuthInfo.isLoginOut())
    }
}
