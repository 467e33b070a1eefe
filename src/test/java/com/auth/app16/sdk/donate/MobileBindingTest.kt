/*
 * Binds a phone number from the binding page. The Mobile entry opens a dialog, where the number is
 * typed and a code is requested; the test waits for the StubServer to store that code. After a
 * second of looper time, the code button must show the countdown text. The stored code, keyed by
 * user id and number, is then typed and the bind button pressed. The server must record the number
 * under "mobile" and the dialog must close.
 */
package com.auth.app16.sdk.donate

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobileBindingTest : UserCenterTestBase() {

    @Test
    fun mobileBindingSendsACodeCountsDownAndBindsTheNumber() {
        startGame()
        openPanel { AppHolder16.userEvent().enterUserCenter(game) }
        idleUntil("profile") { text(R.id.mNickname) == "player01" }
        clickRow("Account binding")
        idleUntil("providers") { shown(R.id.mTxt).size == 5 }
        provider("Mobile").performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.mobileTv).text = "912345678"
        dialog.findViewById<View>(R.id.btn_mobile_reg_code).performClick()
        idleUntil("code sent") { server.state.bindSmsCodes.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Only the part of the countdown string before the number is compared, so the check holds
        // however many seconds the button shows; with "5" the prefix is everything before that 5.
        assertTrue(dialog.findViewById<TextView>(R.id.btn_mobile_reg_code).text.toString()
            .startsWith(str(R.string.app_16_str_reget_verification_code_count_down, "5").substringBefore("5")))

        dialog.findViewById<TextView>(R.id.edt_mobile_reg_et).text = server.state.bindSmsCodes["10001/912345678"]
        dialog.findViewById<View>(R.id.btn_mobile_banding).performClick()
        idleUntil("bound") { account()!!.binds["mobile"] == "912345678" && !dialog.isShowing }
    }
}
