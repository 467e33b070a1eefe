/*
 * Robolectric tests that drive HttpHelper against a StubServer listening on the port of the
 * configured server URL. Each test sends a request whose callback writes its outcome into an
 * AtomicReference, then reads it back through await. The tests cover three outcomes: a parsed
 * success, a token refresh followed by a failing call, and a cancel once the server is gone.
 */
package com.auth.app16.cores.api_helper

import android.os.Looper
import com.auth.app16.cores.data_clzz.ApiEntity
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.jin_equips.TinsEquips
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URI
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class HttpHelperTest {

    private var server: StubServer? = null

    @Before
    fun setUp() {
        TinsEquips.getInstance().setGameParamDecrypt(com.auth.app16.sdk.utils.GameParamDecrypt()).setHttpListener(null).configure()
        // The port is read from serverUrl, so TinsEquips must be configured on the line above
        // before the stub server can start.
        server = StubServer.start(URI(TinsEquips.getInstance().serverUrl).port)
    }

    @After
    fun tearDown() {
        server?.stop()
    }

    /** Runs the main looper until the request's callback has put its outcome in the box. */
    private fun <T> await(box: AtomicReference<T>): T {
        // After ten seconds await gives up and returns null, so a request with no answer fails the
        // test at the cast or assertion rather than hanging.
        val end = System.currentTimeMillis() + 10_000
        while (box.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return box.get()
    }

    private fun signIn(userid: String, token: String) {
        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"$userid","token":"$token"}""", AuthUser::class.java))
    }

    @Test
    fun signedRequestIsReadByTheServerAndItsAnswerParsedIntoTheBean() {
        val box = AtomicReference<Any>()
        HttpHelper.newInstance().url("/api").post(deserializable = ClazzParse(ApiEntity::class.java)) { result ->
            result.success { box.set(it) }
            // A failure puts the error object in the same box, so the cast below throws instead of
            // the test waiting out the ten-second limit.
            result.failure { box.set(it) }
            result.cancel { box.set("cancel") }
        }
        val entity = await(box) as ApiEntity
        assertEquals(11534336, entity.fileSize)
    }

    @Test
    fun tokenRefreshGivesANewTokenAndTheOldOneThenFailsWith400() {
        // The saved userid and token here are the starting credentials that the refreshed token
        // must differ from.
        signIn("10001", "tok-10001")
        val refreshed = AtomicReference<AuthUser>()
        HttpHelper.newInstance().url("/token").post(deserializable = ClazzParse(AuthUser::class.java)) {
            success { refreshed.set(it) }
        }
        assertNotEquals("tok-10001", await(refreshed).token)

        val failed = AtomicReference<Error>()
        // This second /token post is expected to end in failure, and its error must carry code
        // 400.
        HttpHelper.newInstance().url("/token").post(ClazzParse(AuthUser::class.java)) {
            failure(it) { e -> failed.set(e) }
        }
        assertEquals(400, await(failed).code)
    }

    @Test
    fun unreachableServerEndsInCancel() {
        // The server is stopped and the field set to null so tearDown does not stop it a second
        // time. The request then has nowhere to connect, and the test expects the cancel branch,
        // not failure.
        server?.stop()
        server = null
        val box = AtomicReference<String>()
        HttpHelper.newInstance().url("/config").postString { result ->
            result.successRaw { box.set("success") }
            result.failure { box.set("failure") }
            result.cancel { box.set("cancel") }
        }
        assertEquals("cancel", await(box))
    }
}
