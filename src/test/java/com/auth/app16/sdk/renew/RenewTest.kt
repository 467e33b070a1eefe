/*
 * Robolectric test of the upgrade prompt in GameActivity, driven by the version, force, download
 * and edition fields of the saved user. signIn saves user 10001 with those fields. The prompt is
 * looked for as a ConfirmPopupView among the decor view's children. A version equal to the SDK's
 * number shows no popup. A forced one lists the title, the message with the current and new
 * versions, and only the update button, and it survives back and a click. A non-forced one has a
 * cancel text and closes on back. Its update button starts an ACTION_VIEW of the download URL.
 */
package com.auth.app16.sdk.renew

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.utils.AppInfo
import com.auth.app16.libls.xpopup.impl.ConfirmPopupView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.gson.Gson
import com.valdavex.atmwwtcd.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RenewTest {

    private fun signIn(version: Int, force: Int) = AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001",
        "token":"tok-10001","version":$version,"force":$force,"download":"https://example.invalid/game.apk",
        "edition":"2.0"}""", AuthUser::class.java))

    /**
     * Collects every TextView's text depth first, in child order, so the popup's texts can be
     * compared as one ordered list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun upgradeIsOfferedOnlyAboveTheSdksNumberAndAForcedOneCannotBeDismissed() {
        // The SDK's number (app_16_july_sdk_update_num) is 1: the same version offers nothing.
        signIn(1, 0)
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        val activity = controller.get()
        val decor = activity.window.decorView as ViewGroup
        fun popups() = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<ConfirmPopupView>()
        // Back is sent as a down event and then an up event, the pair a real key press makes.
        fun back(popup: View) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
            .forEach { popup.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        assertTrue(popups().isEmpty())

        // Forced: shown when the game comes back, no cancel, back and a tap outside keep it.
        signIn(2, 1)
        controller.pause().resume()
        val forced = popups().single()
        assertEquals(listOf(activity.getString(R.string.app_16_str_app_update),
            activity.getString(R.string.app_16_str_app_update_message, AppInfo.getAppVersionName(activity), "2.0"),
            activity.getString(R.string.app_16_str_immediately_update)), texts(forced))
        back(forced)
        forced.performClick()
        assertEquals(listOf(forced), popups())
        // Closed by hand so it is no longer among the decor's popups in the steps that follow.
        forced.dismiss()

        // Not forced: cancel offered, back closes it; confirming opens the download.
        signIn(3, 0)
        // showDialog is called directly here rather than through a resume.
        AppHolder16.updateEvent().showDialog()
        val offer = popups().single()
        assertTrue(activity.getString(R.string.app_16_str_not_update) in texts(offer))
        back(offer)
        assertTrue(popups().isEmpty())
        AppHolder16.updateEvent().showDialog()
        val confirm = popups().single()
        // Depth-first search for the first TextView whose text matches exactly; it gives null if
        // none does.
        fun find(v: View, text: String): View? = when (v) {
            is TextView -> v.takeIf { it.text.toString() == text }
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
            else -> null
        }
        find(confirm, activity.getString(R.string.app_16_str_immediately_update))!!.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://example.invalid/game.apk", open.dataString)
        assertTrue(popups().isEmpty())
    }
}
