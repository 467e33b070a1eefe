/*
 * Opens the panel through its entry and waits until the two seeded packs and at least one banner
 * are shown. It checks that the pack list and the banner list were each requested once. It then
 * taps the single banner image on screen and accepts either outcome, because the carousel may show
 * either banner first. Finally it takes the first pack: once the redeem hint appears, the last
 * visible get button carries the code, and tapping it must put the code on the clipboard.
 */
package com.auth.app16.sdk.donate

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.WebViewKPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GiftsTest : UserCenterTestBase() {

    @Test
    fun giftsListThePacksAndBannersAndAPackGivesItsCodeToCopy() {
        startGame()
        openPanel { DonatePanel.entry(game) }
        idleUntil("packs") { shown(R.id.cs_gb_item_title).map { (it as TextView).text }.toSet() == setOf("Starter pack", "VIP pack") }
        idleUntil("banners") { shown(R.id.mBanner).isNotEmpty() }
        settle()
        // The list has no paging: one request of each.
        assertEquals(listOf("/package", "/packageGameBanner"), server.served.filter { it.startsWith("/package") }.sorted())
        // The carousel shows either banner first: a "webview" banner opens the SDK's web page with the
        // signed parameters, a "web" banner the browser (none here: a hint is toasted).
        shown(R.id.mImage).single().performClick()
        // nextStartedActivity is null when the tap started nothing, which is the outcome of a
        // browser banner when no browser is installed.
        val web = shadowOf(panel).nextStartedActivity
        if (web != null) {
            assertEquals(WebViewKPanel::class.java.name, web.component?.className)
            assertTrue(web.getStringExtra("url")!!.let { it.startsWith("http://127.0.0.1:18716/banner/event.html?") && it.contains("sign=") })
        } else {
            assertEquals(1, ShadowToast.shownToastCount())
        }

        shown(R.id.cs_gb_item_get).first().performClick()
        idleUntil("code") { text(R.id.cs_gb_dia_methods) == "Redeem the code in the game's settings page" }
        // Once the code is fetched, the last visible view with the get id is the copy button,
        // whose label embeds the code.
        val copy = shown(R.id.cs_gb_item_get).last() as TextView
        assertEquals(str(R.string.app_16_str_copy_conversion_code_1, "START-A1"), copy.text.toString())
        copy.performClick()
        val clipboard = panel.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("START-A1", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
