/*
 * Checks, under Robolectric, that starting the host application starts the SDK, and that the
 * startup requests fill the configurator. A StubServer answers those requests. setUp starts it
 * before each test and tearDown stops it after, so every test gets a fresh server. The test signs
 * a user in and builds the game activity. It then polls until the configurator's API entity, game
 * config and game read data, and the login Adjust event, are all present, and asserts on their
 * values.
 */
package com.auth.app16.sdk.ovum

import android.os.Looper
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.sdk.analytics.data_pool.AdjustTokenBeanWrapper
import com.google.gson.Gson
import com.valdavex.atmwwtcd.GameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class AppHolder16StartTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // The stub listens on the port taken from the configurator's serverUrl, so the SDK's own
        // requests reach it. This needs the configurator to exist before any test runs, which the
        // application's onCreate provides.
        server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Returns null until the Adjust tokens have been loaded, so the loop below polls it as one of
     * its readiness checks.
     */
    private fun adjustLogin() = AdjustTokenBeanWrapper.getInstance().createAdjustEvent("login")

    @Test
    fun hostApplicationStartsTheSdkAndTheStartupRequestsFillTheConfigurator() {
        // The host's manifest names AppHolder16Ovum, whose onCreate ran AppHolder16.init.
        assertTrue(RuntimeEnvironment.getApplication() is AppHolder16Ovum)
        val configurator = AppHolder16.getConfigurator()
        assertTrue(configurator.isReady)
        assertEquals("1016", configurator.gameId)
        // The user must be saved before the activity starts so that the startup includes the
        // /token request checked at the end.
        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001"}""", AuthUser::class.java))

        Robolectric.buildActivity(GameActivity::class.java).setup()
        // The loop gives up after 15 seconds. If it times out, the assertions below report which
        // value stayed null.
        val end = System.currentTimeMillis() + 15_000
        while ((configurator.apiEntity == null || configurator.gameConfig == null ||
                    configurator.gameReadSatu == null || adjustLogin() == null) && System.currentTimeMillis() < end) {
            // The sleep lets background requests progress, and idle() then runs the callbacks they
            // posted to the main thread.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertNotNull(configurator.apiEntity)
        assertEquals("Stand-in Games Ltd.", configurator.gameConfig.companyInformation)
        assertNotNull(configurator.gameReadSatu)
        assertNotNull(adjustLogin())
        // /token handed out a new token for the signed-in user.
        assertNotEquals("tok-10001", AuthInfo.getToken())
    }
}
