/*
 * Signs in, opens the user center and expects five profile rows besides the list's headers.
 * Deleting the account and confirming must finish the panel and remove account 10001 from the
 * StubServer. It must also leave the SDK signed out and call the game's exit callback exactly
 * once.
 */
package com.auth.app16.sdk.donate

import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest : UserCenterTestBase() {

    @Test
    fun profileShowsTheUserAndDeletingTheAccountSignsOutAndTellsTheGame() {
        startGame()
        var exits = 0
        AppHolder16.userEvent().setUserLoginExit { exits++ }
        openPanel { AppHolder16.userEvent().enterUserCenter(game) }
        idleUntil("profile") { text(R.id.mNickname) == "player01" }
        assertEquals(5, profileRows().adapter.count - profileRows().headerViewsCount)

        clickRow("Delete account")
        shown(R.id.mSure).first().performClick()
        idleUntil("deleted") { panel.isFinishing }
        assertNull(account())
        assertTrue(AuthInfo.isLoginOut())
        assertEquals(1, exits)
    }
}
