/*
 * Robolectric test of role reports against the stub server. One builder from
 * onGameRole().onUpLoadRole() is submitted through createRole, logIn and upLoad, and each report
 * is stored in the server's role list for user 10001. Signed out, submitting starts DiscernPanel
 * and nothing is stored. Signed in, the test checks that the three calls send states 1, 2 and 3.
 * It checks that the last report carries both the plain fields and role_info_ copies of the latest
 * values, and that a later /config request carries the role_info_ fields. A null name goes as an
 * empty string.
 */
package com.auth.app16.sdk.semblance

import android.os.Looper
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.sdk.discern.DiscernPanel
import com.auth.app16.sdk.global_api.GlobalApi
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.gson.Gson
import com.valdavex.atmwwtcd.GameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Reply
import stubserver.StubServer
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class LSemblanceBeanTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Unlike PayTestBase.waitFor, this does not assert; after a timeout the assertions that follow
     * report the failure.
     */
    private fun waitFor(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Turns each stored role into a map from field name to string value; a user with no roles
     * gives an empty list.
     */
    private fun roles() = server.state.roles["10001"].orEmpty().map { role -> role.keySet().associateWith { role[it].asString } }

    @Test
    fun roleReportsPostTheRoleAndItsFieldsGoWithLaterRequestsSignedOutOpensLogin() {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        waitFor { AppHolder16.getConfigurator().gameConfig != null }

        // Signed out: the login opens and nothing is posted.
        AppHolder16.onGameRole().onUpLoadRole().setName("Hero").setServer("7").setLevel("1").setGid("r-1")
            .setArea("S7").createRole().submitting(activity)
        assertEquals(DiscernPanel::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Gives a report that was wrongly sent time to arrive before the null check.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(server.state.roles["10001"])

        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001"}""", AuthUser::class.java))
        // The builder is reused, and each setter changes it for every later submit, so the third
        // report carries level 25.
        val role = AppHolder16.onGameRole().onUpLoadRole().setName("Hero").setServer("7").setLevel("1")
            .setGid("r-1").setArea("S7")
        role.createRole().submitting(activity)
        waitFor { roles().size == 1 }
        role.setLevel("2").logIn().submitting(activity)
        waitFor { roles().size == 2 }
        role.setLevel("25").upLoad().submitting(activity)
        waitFor { roles().size == 3 }

        val sent = roles()
        assertEquals(listOf("1", "2", "3"), sent.map { it["state"] })
        assertEquals(mapOf("name" to "Hero", "server" to "7", "level" to "25", "gid" to "r-1", "area" to "S7", "state" to "3",
            "role_info_rolename" to "Hero", "role_info_server_id" to "7", "role_info_level" to "25",
            "role_info_gid" to "r-1", "role_info_server" to "S7"), sent[2])

        // A later request carries the role fields too.
        var configParams: Map<String, String>? = null
        // Replaces the /config route to capture the request parameters while still answering with
        // the game's config.
        server.route("/config") { request, _ -> configParams = request.params; Reply.ok(request.game.get("config")) }
        GlobalApi.onConfig(activity)
        waitFor { configParams != null }
        assertEquals(listOf("Hero", "7", "25", "r-1", "S7"), listOf("role_info_rolename", "role_info_server_id",
            "role_info_level", "role_info_gid", "role_info_server").map { configParams!![it] })

        // A field set to null still lets the report go; the role fields carry it empty.
        role.setName(null).logIn().submitting(activity)
        waitFor { roles().size == 4 }
        assertEquals("", roles()[3]["role_info_rolename"])
    }
}
