package com.auth.app16.sdk.analytics.data_pool

import android.Manifest
import android.content.Context
import android.os.Looper
import com.adjust.sdk.ActivityPackage
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.IActivityHandler
import com.adjust.sdk.IPackageHandler
import com.adjust.sdk.network.IActivityPackageSender
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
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
import stubserver.StubServer
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps what Adjust would send to its servers, through the library's own package handler hook. */
object AdjustPackages : IPackageHandler {
    val sent = CopyOnWriteArrayList<ActivityPackage>()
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
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET)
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
        server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
    }

    @After
    fun tearDown() = server.stop()

    private fun event(token: String) = AdjustPackages.sent.firstOrNull { it.parameters["event_token"] == token }

    @Test
    fun startupEventsReachAdjustWithTheServersTokensAndTheUser() {
        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001"}""", AuthUser::class.java))
        Robolectric.buildActivity(GameActivity::class.java).setup()
        val end = System.currentTimeMillis() + 20_000
        while (event("fo1016") == null || event("lg1016") == null) {
            check(System.currentTimeMillis() < end) { "timed out: ${AdjustPackages.sent.map { it.activityKind }}" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // first_open after /adjustEvents, login after the /token refresh of a returning user.
        assertEquals("standin12tok", event("fo1016")!!.parameters["app_token"])
        assertTrue(event("fo1016")!!.parameters["deduplication_id"]!!.isNotEmpty())
        assertEquals(mapOf("uid" to "10001"), event("lg1016")!!.callbackParameters)
        assertEquals(null, event("su1016"))
    }
}
