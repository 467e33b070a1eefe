/*
 * Checks the panel's bottom tabs and how the panel closes. Before the game starts, the seeded
 * config gets a button list that puts tab 4 before tab 2 and hides tab 1, and the account gets an
 * unread mark on tab 2. The titles must then read profile then service, with the dot on the second
 * tab only. One tap outside the drawer must leave the panel open, and two more in a row must
 * finish it. Signed out, the entry shows the service tab alone, hides the bottom bar and closes by
 * its back icon.
 */
package com.auth.app16.sdk.donate

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DonatePanelTest : UserCenterTestBase() {

    @Test
    fun tabsFollowTheConfigsOrderAndHidingWithUnreadDotsCloseOnADoubleTapAndSignedOutOnlyServiceShows() {
        val config = server.state.games["1016"]!!.getAsJsonObject("config")
        config.add("button_config", JsonParser.parseString("""[{"id":4,"hide":false},{"id":2,"hide":false},{"id":1,"hide":true}]"""))
        server.state.accounts["10001"]!!.menu_red["2"] = "1"
        startGame()
        openPanel { AppHolder16.userEvent().enterUserCenter(game) }

        val names = listOf(str(R.string.app_16_gift_floating_profile), str(R.string.app_16_gift_floating_service))
        assertEquals(names, tabTitles())
        assertEquals(0, tabs().getCurrentItemPosition())
        // /menuRed of player01: the service tab ("2") has unread news, the profile tab none.
        assertEquals(listOf(View.GONE, View.VISIBLE), (0 until 2).map { tabs().getChildAt(it).findViewById<View>(R.id.mTabUnread).visibility })

        val drawer = panel.findViewById<DrawerLayout>(R.id.mRootContainer)
        // The drawer opens with a slide animation, which the base class's idleUntil moves on by
        // drawing the window, so taps outside are only tried once it is fully open.
        idleUntil("opened") { drawer.isDrawerOpen(GravityCompat.START) }
        settle()
        val outside = panel.findViewById<View>(R.id.emptyLayout)
        outside.performClick()
        // settle moves the SDK's clock past a second after the lone tap, so that tap stands apart
        // in time from the two taps below.
        settle()
        assertFalse("a lone tap outside", panel.isFinishing)
        outside.performClick()
        outside.performClick()
        idleUntil("closed") { panel.isFinishing }

        // Signed out, the contact entry of the login screen shows the service tab alone.
        AuthInfo.exitLogin()
        openPanel { DonatePanel.entry(game) }
        assertEquals(listOf(str(R.string.app_16_gift_floating_service)), tabTitles())
        assertEquals(View.GONE, panel.findViewById<View>(R.id.mBottomBarFrame).visibility)
        panel.findViewById<View>(R.id.mCloseBackIcon).performClick()
        idleUntil("closed by its icon") { panel.isFinishing }
    }
}
