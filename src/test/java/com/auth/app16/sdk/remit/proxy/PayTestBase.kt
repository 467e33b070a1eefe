/*
 * Shared setup for the payment tests. Before each test a StubServer starts on the port of the
 * configurator's server URL, and after each test it stops. The listener counts success and error
 * callbacks in paid and failed. order() builds a full pay request tied to that listener, with a
 * new order number from System.nanoTime on each call. waitFor and signedInGame run the main looper
 * while they poll, so work posted to it gets done.
 */
package com.auth.app16.sdk.remit.proxy

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valdavex.atmwwtcd.GameActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.URI

/** What the payment tests share: the server stand-in, a signed-in game screen, the game's listener. */
abstract class PayTestBase {

    lateinit var server: StubServer
    var paid = 0
    var failed = 0
    val listener = object : RemitListener {
        override fun success() { paid++ }
        override fun error() { failed++ }
    }

    @Before
    fun startServer() {
        // The port may be held for a while by another test run on this machine.
        val end = System.currentTimeMillis() + 180_000
        while (true) {
            try {
                server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
                return
            } catch (e: java.net.BindException) {
                // Gives up after three minutes by rethrowing the BindException; until then it
                // retries every 500 ms.
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(500)
            }
        }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Gson's getAsJsonObject returns the stored object, not a copy, so a test can change game
     * 1016's config in the server state in place.
     */
    fun config(): JsonObject = server.state.games.getValue("1016").getAsJsonObject("config")

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        // Polls every 20 ms for up to 15 s and idles the main looper on each pass. The assert then
        // checks the condition once more, so a timeout fails with the given message.
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(what, condition())
    }

    /** The game's screen with seed account 10001 signed in, once /token has renewed its session. */
    fun signedInGame(): Activity {
        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001"}""", AuthUser::class.java))
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        waitFor("session renewed") { AuthInfo.getToken() != "tok-10001" && AppHolder16.getConfigurator().gameConfig != null }
        return game
    }

    fun order(money: String = "0.99") = AppHolder16.onPaying().onPlayingParam(listener).payId("gem_60")
        .order("G-" + System.nanoTime()).money(money).level("12").roleName("Hero").roleId("r-1").server("S1")
        .info("60 gems").ext("$")

    fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.mToastText)?.text?.toString()
}
