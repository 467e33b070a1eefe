/*
 * Robolectric test of the checks startPaying makes on GameActivity, in the order they are met.
 * Signed out, it returns isLogOut and starts DiscernPanel, and a second call soon after returns
 * isValid. Signed in, missing fields give a message naming one field and a toast, and a query-only
 * order returns ok. A full order starts RemitPanel carrying the PlayingParam. With pay_none set in
 * the server's config, the pay screen finishes itself and shows the game_error toast.
 */
package com.auth.app16.sdk.remit.proxy

import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.sdk.R
import com.auth.app16.sdk.discern.DiscernPanel
import com.auth.app16.sdk.remit.RemitPanel
import com.google.gson.Gson
import com.valdavex.atmwwtcd.GameActivity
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
class StartPayingTest : PayTestBase() {

    /**
     * Looks up a string resource through the test application, so it can be compared with toast
     * text.
     */
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun throttleSignInAndFieldChecksComeBeforeThePayScreenWhichClosesWhenPaymentIsOff() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val started = shadowOf(game)

        // Signed out: login starts instead, and a second call within 2 s is refused.
        assertEquals("isLogOut", order().startPaying(game))
        assertEquals(DiscernPanel::class.java.name, started.nextStartedActivity.component!!.className)
        assertEquals("isValid", order().startPaying(game))

        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001"}""", AuthUser::class.java))
        // Each missing field overwrites the earlier one: the last one checked is named.
        TimerRx.getInstance().lastTime = 0
        assertEquals("what is the Server", order().order("").server("").startPaying(game))
        assertEquals(string(R.string.app_16_the_oder_info_not_in_all), lastToast())
        TimerRx.getInstance().lastTime = 0
        assertEquals("what is the Order", order().order("").startPaying(game))
        // Neither refused order started an activity.
        assertNull(started.nextStartedActivity)
        // A query-only order skips the field checks.
        TimerRx.getInstance().lastTime = 0
        assertEquals("ok", com.auth.app16.sdk.ovum.AppHolder16.onPaying().onPlayingParam(listener).onlyQueryHistory(true).startPaying(game))
        // Clears any intent the query-only call started, so the next read sees only the full
        // order's.
        started.nextStartedActivity

        // A full order opens the pay screen with the order; /config here switches payment off.
        config().addProperty("pay_none", true)
        TimerRx.getInstance().lastTime = 0
        assertEquals("ok", order().order("G-7").startPaying(game))
        val intent = started.nextStartedActivity
        assertEquals(RemitPanel::class.java.name, intent.component!!.className)
        assertEquals("G-7", (intent.getSerializableExtra("mParam") as PlayingParam).order)
        val pay = Robolectric.buildActivity(RemitPanel::class.java, intent).setup()
        waitFor("closed") { pay.get().isFinishing }
        assertEquals(string(R.string.game_error), lastToast())
    }
}
