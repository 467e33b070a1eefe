/*
 * Renames the user on the Account page and changes the password on the Password page, each opened
 * from a profile row. Every field is filled through type, and every submit is the one visible
 * submit button. After each submit the test waits for the outcome: first the new nickname in the
 * profile header, then the new password on the StubServer with the profile list shown again.
 */
package com.auth.app16.sdk.donate

import android.widget.EditText
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest : UserCenterTestBase() {

    /**
     * single makes the test fail when the id matches no visible field or more than one, so a field
     * on a page underneath cannot be filled by mistake.
     */
    private fun type(id: Int, text: String) = (shown(id).single() as EditText).setText(text)

    @Test
    fun theAccountPageRenamesTheUserAndThePasswordPageChangesThePassword() {
        startGame()
        openPanel { AppHolder16.userEvent().enterUserCenter(game) }
        idleUntil("profile") { text(R.id.mNickname) == "player01" }

        clickRow("Account")
        assertEquals(str(R.string.app_16_donate_user_id, "10001"), text(R.id.mUserId))
        type(R.id.mNickname, "Hero")
        shown(R.id.mSubmit).single().performClick()
        // Saved, the page goes back and the profile shown again reloads the header.
        idleUntil("renamed") { text(R.id.mNickname) == "Hero" }
        // settle lets the profile's reload requests finish and a debounce pass before the next row
        // is tapped.
        settle()

        clickRow("Password")
        type(R.id.mOldPassword, "secret01")
        type(R.id.mNewPassword, "secret09")
        type(R.id.mConfirmPassword, "secret09")
        shown(R.id.mSubmit).single().performClick()
        idleUntil("changed") { account()!!.pass == "secret09" && shown(R.id.mListView).isNotEmpty() }
    }
}
