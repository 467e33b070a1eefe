/*
 * Checks that the analytics events the SDK raises reach the Adjust library with the expected event
 * tokens and callback parameters. InstalledHost grants INTERNET and installs AdjustPackages as
 * Adjust's package handler before the application starts, so every package Adjust queues is kept
 * in AdjustPackages.sent and none is sent. The test starts a StubServer on the configured server
 * URL's port, saves a signed-in user and launches the game activity. It then polls the kept list
 * while running the main looper until the wanted tokens, and the floating button, appear. A role
 * upload and a tap on the floating button must then add two more events.
 */
package com.auth.app16.sdk.analytics.data_pool

import android.Manifest
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import com.adjust.sdk.ActivityPackage
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.IActivityHandler
import com.adjust.sdk.IPackageHandler
import com.adjust.sdk.network.IActivityPackageSender
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.sdk.floats.TinFloatViewLayout
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.ovum.AppHolder16Ovum
import com.google.gson.Gson
import com.valdavex.atmwwtcd.GameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubserver.StubServer
import java.net.URI
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps what Adjust would send to its servers, through the library's own package handler hook. */
object AdjustPackages : IPackageHandler {
    /**
     * A copy-on-write list lets the test thread iterate over it while other threads add packages.
     */
    val sent = CopyOnWriteArrayList<ActivityPackage>()
    /**
     * Every other handler call does nothing, so packages are neither sent nor flushed nor dropped.
     */
    override fun init(handler: IActivityHandler?, context: Context?, startsSending: Boolean, sender: IActivityPackageSender?) {}
    override fun addPackage(activityPackage: ActivityPackage) { sent += activityPackage }
    override fun sendFirstPackage() {}
    override fun pauseSending() {}
    override fun resumeSending() {}
    override fun flush() {}
    override fun teardown() {}
}

/** The host as installed on a device, where INTERNET, a normal permission, is granted. */
class InstalledHost : AppHolder16Ovum() {
    override fun onCreate() {
        // Granted before super.onCreate so the permission is already in place when the host's
        // startup code runs.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET)
        // Also set before super.onCreate, so the handler is installed before any startup code can
        // reach Adjust.
        AdjustFactory.setPackageHandler(AdjustPackages)
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = InstalledHost::class)
class AnalyticsEventTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Listening on the port of the SDK's configured server URL makes the SDK's requests land
        // on this server.
        server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the first kept package whose event_token parameter equals the token, or null while
     * none has arrived.
     */
    private fun event(token: String) = AdjustPackages.sent.firstOrNull { it.parameters["event_token"] == token }

    @Test
    fun startupRoleAndFloatEventsReachAdjustWithTheServersTokensAndTheirValues() {
        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001"}""", AuthUser::class.java))
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
        // The floating button is looked up among the views the shadow window manager holds; null
        // until it has been added.
        fun float() = windows.views.filterIsInstance<TinFloatViewLayout>().firstOrNull()
        fun waitFor(vararg tokens: String, float: Boolean = false) {
            // The limit is 20 s of wall-clock time: each pass sleeps 20 ms of real time so
            // background threads can progress, then moves the main looper 50 ms forward.
            val end = System.currentTimeMillis() + 20_000
            while (tokens.any { event(it) == null } || float && float() == null) {
                // On timeout the message lists the activity kinds of all kept packages, to show
                // what did arrive.
                check(System.currentTimeMillis() < end) { "timed out: ${AdjustPackages.sent.map { it.activityKind }}" }
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
        }
        // Waits for both startup tokens and also for the floating button, which the tap further
        // down needs.
        waitFor("fo1016", "lg1016", float = true)
        // first_open after /adjustEvents, login after the /token refresh of a returning user.
        assertEquals("standin12tok", event("fo1016")!!.parameters["app_token"])
        assertTrue(event("fo1016")!!.parameters["deduplication_id"]!!.isNotEmpty())
        assertEquals(mapOf("uid" to "10001"), event("lg1016")!!.callbackParameters)
        assertEquals(null, event("su1016"))

        // A role level-up report and a tap on the floating button.
        AppHolder16.onGameRole().onUpLoadRole().setName("Hero").setServer("7").setLevel("25").setGid("r-1")
            .setArea("S7").upLoad().submitting(activity)
        val layout = float()!!
        // DOWN and UP one pixel apart at the same time stamp make a tap; the cf1016 event checked
        // below is what that tap raises.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 25f, 25f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 26f, 25f, 0))
        waitFor("rd1016", "cf1016")
        // uid 10001 is the user saved at the start of the test.
        assertEquals(mapOf("level" to "25", "uid" to "10001"), event("rd1016")!!.callbackParameters)
        assertEquals(mapOf("uid" to "10001"), event("cf1016")!!.callbackParameters)
    }
}
