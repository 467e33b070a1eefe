package com.auth.app16.sdk.donate

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.widgets.bottom_bar.BottomBar
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.gson.Gson
import com.valdavex.atmwwtcd.GameActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URI

/** The user center from the game, against the server stand-in (one class a job: each class runs in its own process). */
abstract class UserCenterTestBase {


    protected lateinit var server: StubServer
    protected lateinit var game: Activity
    protected lateinit var panel: DonatePanel

    @Before
    fun setUp() {
        // The port is the host's setting; another test run on this machine may hold it for a while.
        val port = URI(AppHolder16.getConfigurator().serverUrl).port
        server = (1..60).firstNotNullOfOrNull { runCatching { StubServer.start(port) }.getOrElse { Thread.sleep(1000); null } }
            ?: StubServer.start(port)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))

    protected fun idleUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Drawing lets the drawer's slide run (its animation advances on draw).
            if (::panel.isInitialized) panel.window.decorView.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
        assertTrue(what, cond())
    }

    /** Half a second of requests, then 1.1 s of the SDK's clock (a debounce is 1 s). */
    protected fun settle() {
        val start = System.currentTimeMillis()
        idleUntil("settle") { System.currentTimeMillis() - start > 500 }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
    }

    /** The game runs with the seed's player01 signed in (or nobody) and has the config. */
    protected fun startGame(signedIn: Boolean = true) {
        if (signedIn) AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001"}""", AuthUser::class.java))
        else AuthInfo.exitLogin()
        // Each test asks the stand-in afresh (the configurator outlives a test in this process).
        val configurator = AppHolder16.getConfigurator().withGameConfig(null).withGameMsgRead(null).withApiEntity(null)
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        idleUntil("config") { configurator.gameConfig != null && configurator.gameReadSatu != null && configurator.apiEntity != null }
    }

    protected fun started(from: Activity, clazz: Class<*>): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == clazz.name }

    protected fun openPanel(open: () -> Unit) {
        open()
        panel = Robolectric.buildActivity(DonatePanel::class.java, started(game, DonatePanel::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun tabs() = panel.findViewById<BottomBar>(R.id.mBottomBar)

    protected fun tabTitles() = (0 until tabs().childCount).map { tabs().getChildAt(it).findViewById<TextView>(R.id.mTabTitle).text.toString() }

    protected fun views(root: View, id: Int): List<View> = if (root is ViewGroup)
        (if (root.id == id) listOf(root) else emptyList<View>()) + (0 until root.childCount).flatMap { views(root.getChildAt(it), id) }
    else listOfNotNull(root.takeIf { it.id == id })

    protected fun shown(id: Int) = views(panel.window.decorView, id).filter { it.isShown }

    protected fun text(id: Int) = (shown(id).firstOrNull() as? TextView)?.text?.toString()

    protected fun str(id: Int, vararg args: Any) = panel.getString(id, *args)

    protected fun profileRows() = shown(R.id.mListView).first() as ListView

    protected fun clickRow(name: String) {
        val list = profileRows()
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? com.auth.app16.sdk.donate.sub_page.profile.UserProfileFun)?.name == name }
        list.performItemClick(list, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun provider(name: String) = (shown(R.id.funList).first() as ViewGroup).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.findViewById<TextView>(R.id.mTxt).text == name }
    }

    protected fun account() = server.state.accounts["10001"]

}
