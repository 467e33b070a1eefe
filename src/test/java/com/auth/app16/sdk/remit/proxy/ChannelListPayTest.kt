/*
 * Runs a full channel-list payment through RemitPanel against the stub server supplied by
 * PayTestBase. The test turns on "pay_list" in the config, starts paying from a signed-in game and
 * builds the panel that was started. The local payWith helper picks a list row, presses pay and
 * waits for some answer. One row is checked per routing mode: conversion page, webview and
 * browser, custom, a refused /pay, and the game's own type. Last, the same list opens in
 * ScoredMainActivity, and destroying that screen must clear the pay listener.
 */
package com.auth.app16.sdk.remit.proxy

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.remit.RemitPanel
import com.auth.app16.sdk.scored_main.ScoredMainActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChannelListPayTest : PayTestBase() {

    @Test
    fun channelListPostsPayAndRoutesByTheAnswersMode() {
        config().addProperty("pay_list", true)
        val game = signedInGame()
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // Robolectric resolves no activity for an http VIEW intent unless one is registered. The
        // fake browser lets the "browser" mode start an activity the test can capture.
        shadowOf(game.packageManager).addActivityIfNotPresent(browser)
        shadowOf(game.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        assertEquals("ok", order().startPaying(game))
        val pay = Robolectric.buildActivity(RemitPanel::class.java, shadowOf(game).nextStartedActivity).setup().get()

        // /payments {money} lists the channels under the order line.
        waitFor("channels") { pay.findViewById<ListView>(R.id.mListView)?.adapter?.count == 6 }
        val list = pay.findViewById<ListView>(R.id.mListView)
        assertEquals("60 gems\t$0.99", pay.findViewById<TextView>(R.id.pay_order_tv).text.toString())
        // The toast count is taken first so that only a new toast counts as an answer.
        // nextStartedActivity consumes the started intent, so each call sees only its own. The
        // helper returns null when the answer was only a toast or the panel finishing.
        fun payWith(row: Int): Uri? {
            val toasts = ShadowToast.shownToastCount()
            list.performItemClick(null, row, row.toLong())
            pay.findViewById<View>(R.id.pay_btn).performClick()
            waitFor("answer") { shadowOf(pay).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts || pay.isFinishing }
            return shadowOf(pay).nextStartedActivity?.data
        }
        val conversion = server.address() + "conversion?/conversion.html&"
        // Gives the number of the last order in the stub server's order map.
        fun lastOrder() = server.state.orders.values.last().get("number").asString

        // Conversion-page mode: the page with the order's fields and the /pay answer.
        val alipay = payWith(2) ?: error("nothing opened; toast: " + lastToast())
        assertTrue(alipay.toString().startsWith(conversion))
        assertEquals("alipay", alipay.getQueryParameter("pay_type"))
        // The page's dataJson must carry the same order number that the server recorded for this
        // /pay.
        assertEquals(lastOrder(), JsonParser.parseString(alipay.getQueryParameter("dataJson")).asJsonObject["order"].asString)
        // "webview" and "browser" open the answer's address.
        for (row in 3..4) {
            val opened = payWith(row)
            assertEquals(Uri.parse(server.address() + "conversion?orderno=" + lastOrder()), opened)
        }
        // "custom" opens the conversion page without posting /pay.
        val orders = server.state.orders.size
        val custom = payWith(5)!!
        assertTrue(custom.toString().startsWith(conversion))
        assertNull(custom.getQueryParameter("dataJson"))
        assertEquals(orders, server.state.orders.size)
        // A refused /pay shows its message and closes nothing.
        server.state.games.getValue("1016").getAsJsonArray("payments").remove(3)
        payWith(3)
        assertEquals("This payment channel is not available", lastToast())
        assertFalse(pay.isFinishing)
        // A refusal must not fire either listener callback.
        assertEquals(0, paid + failed)
        // The game's own order type succeeds at once.
        payWith(1)
        assertEquals(1, paid)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_16_str_pay_success_hint), lastToast())
        assertTrue(pay.isFinishing)

        // ScoredMainActivity.entry opens the same list in its own screen; closing it ends the payment.
        ScoredMainActivity.entry(game, order().create())
        val own = Robolectric.buildActivity(ScoredMainActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // This screen's list is expected to hold five rows, not the panel's six.
        waitFor("channels") { own.get().findViewById<ListView>(R.id.mListView)?.adapter?.count == 5 }
        own.destroy()
        assertNull(AppHolder16.onPaying().iPayListener)
    }
}
