/*
 * Checks binding and then unbinding a LINE account from the user center against the StubServer.
 * After signing in and opening the binding page, the test taps the Line entry twice. Each round
 * captures the LINE sign-in intent the panel started, builds that activity and hands its result
 * back to the panel. The first round must leave the id from the system property under "line" on
 * the server, and the second must leave no binding.
 */
package com.auth.app16.sdk.donate

import android.app.Activity
import android.os.Looper
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountBindingTest : UserCenterTestBase() {

    @Test
    fun bindingALineAccountThenUnbindingItFlipsTheRow() {
        System.setProperty("line_stub_user_id", "U-line-1")
        startGame()
        openPanel { AppHolder16.userEvent().enterUserCenter(game) }
        idleUntil("profile") { text(R.id.mNickname) == "player01" }
        clickRow("Account binding")
        idleUntil("providers") { shown(R.id.mTxt).size == 5 }

        repeat(2) {
            provider("Line").performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The LINE screen is built from the exact intent the panel started, so the result it
            // sets during setup is the one the panel then receives for that request.
            val signIn = started(panel, com.linecorp.linesdk.auth.LineAuthenticationActivity::class.java)!!
            val lineScreen = Robolectric.buildActivity(com.linecorp.linesdk.auth.LineAuthenticationActivity::class.java, signIn).setup().get()
            shadowOf(panel).receiveResult(signIn, Activity.RESULT_OK, shadowOf(lineScreen).resultIntent)
            if (it == 0) idleUntil("bound") { account()!!.binds["line"] == "U-line-1" }
            else idleUntil("unbound") { account()!!.binds.isEmpty() }
            settle() // the list reloads; the row's debounce passes
        }
    }
}
