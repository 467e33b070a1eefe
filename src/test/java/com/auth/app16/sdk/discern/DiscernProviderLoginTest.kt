/*
 * Covers sign-in through TikTok, Google and Facebook on the login screen under Robolectric, each
 * ending with the server's /loginthird binding and the provider's own sign-out on userClear. Setup
 * matches the other login tests: a StubServer on the configured port, the game activity, a reset
 * agreement and first launch turned off. openLogin also resets DiscernAgent's throttle and ticks
 * the agreement box, so a test may open several panels in a row. Provider screens are built from
 * the intents the panel records and their results are handed back with receiveResult. Credential
 * Manager is replaced by a reflection proxy, and Facebook's Graph work is held on a captured
 * executor.
 */
package com.auth.app16.sdk.discern

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.view.ViewGroup
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.auth.app16.sdk.R
import com.auth.app16.sdk.discern.proxy.DiscernAgent
import com.auth.app16.sdk.global_api.GlobalApi
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.install_referrer.ChannelUtil
import com.auth.app16.sdk.utils.third_auth.FbLogInProxyActivity
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import org.junit.Assert.assertNull
import com.auth.app16.sdk.utils.third_auth.GoogleSdkV2Manager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.JsonParser
import com.tiktok.open.sdk.auth.TikTokAuthActivity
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
import stubserver.StubServer
import java.lang.reflect.Proxy
import java.net.URI

/** TikTok from its icon, Google and Facebook from the provider's result on, to /loginthird and the provider's logout. */
@RunWith(RobolectricTestRunner::class)
class DiscernProviderLoginTest {

    private lateinit var server: StubServer
    private lateinit var game: Activity
    /**
     * Set by the onLogin callback to the signed-in user's JSON.
     */
    private var signedIn: String? = null

    @Before
    fun setUp() {
        server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        idleUntil { AppHolder16.getConfigurator().gameConfig != null }
        ChannelUtil.setAgreedUserDeal(false)
        AppHolder16.getConfigurator().firstLaunched(false)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun openLogin(): DiscernPanel {
        // mLastTime is zeroed before every onLogin so the throttle never drops a start, even when
        // one test opens several panels.
        DiscernAgent::class.java.getDeclaredField("mLastTime").apply { isAccessible = true }.setLong(AppHolder16.userEvent(), 0L)
        AppHolder16.userEvent().onLogin(game) { signedIn = it }
        return Robolectric.buildActivity(DiscernPanel::class.java, shadowOf(game).nextStartedActivity).setup().get()
            .also { it.findViewById<CheckBox>(R.id.checkbox).isChecked = true }
    }

    /**
     * Taps a view on the top panel, the last child of mRootContainer.
     */
    private fun DiscernPanel.tap(id: Int) =
        findViewById<ViewGroup>(R.id.mRootContainer).let { it.getChildAt(it.childCount - 1) }.findViewById<View>(id).performClick()

    /** The signed-in user's id, checked against the account /loginthird bound to the provider id. */
    private fun signedInAs(binding: String, name: String): String {
        idleUntil { signedIn != null }
        val uid = JsonParser.parseString(signedIn!!).asJsonObject.get("userid").asString
        assertEquals(uid, server.state.thirdAccounts[binding])
        assertEquals(name, server.state.accounts[uid]!!.user)
        // Returns the login type the agent recorded, for the caller to compare with the provider's
        // name.
        return AppHolder16.userEvent().loginUserInfo()!!.mLogInType
    }

    @Test
    fun tiktokSignsInThroughItsSignInScreenItsTokenAndLoginthirdAndSignsOut() {
        System.setProperty("tiktok_stub_open_id", "tt-77")
        System.setProperty("tiktok_stub_display_name", "Yui")
        val panel = openLogin()
        panel.tap(R.id.tiktok_icon)
        val signIn = shadowOf(panel).nextStartedActivityForResult
        val tiktok = Robolectric.buildActivity(TikTokAuthActivity::class.java, signIn.intent).setup().get()
        shadowOf(panel).receiveResult(signIn.intent, shadowOf(tiktok).resultCode, shadowOf(tiktok).resultIntent)
        assertEquals("TikTok", signedInAs("TikTok tt-77", "Yui"))
        val session = game.getSharedPreferences("tiktok_stub_session", 0)
        assertTrue(session.all.keys.any { it.startsWith("token ") })
        AppHolder16.userEvent().userClear(game)
        assertTrue(session.all.isEmpty())
    }

    /**
     * Set by the proxy when clearCredentialStateAsync is called, and read after userClear.
     */
    private var cleared = false

    /** Credential Manager as the provider answers: a credential, or no credential; it records a clearing. */
    @Suppress("UNCHECKED_CAST")
    private fun provide(answer: (CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) -> Unit) {
        // A dynamic proxy implements the CredentialManager interface; only the two async calls do
        // anything, and every call returns null.
        val provider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CredentialManager::class.java)) { _, method, args ->
            when (method.name) {
                "getCredentialAsync" -> answer(args.last() as CredentialManagerCallback<GetCredentialResponse, GetCredentialException>)
                "clearCredentialStateAsync" -> { cleared = true; (args.last() as CredentialManagerCallback<Void?, ClearCredentialException>).onResult(null) }
            }
            null
        }
        // The proxy replaces the credentialManager field of the GoogleSdkV2Manager singleton, so
        // every later call in the process uses it until provide runs again.
        GoogleSdkV2Manager::class.java.getDeclaredField("credentialManager").apply { isAccessible = true }
            .set(GoogleSdkV2Manager.getInstance(), provider)
    }

    private fun googleClientId(id: String) {
        server.state.games["1016"]!!.getAsJsonObject("api").addProperty("google_client_id", id)
        // Clearing apiEntity and waiting for its new value makes sure the new google_client_id is
        // in use.
        AppHolder16.getConfigurator().withApiEntity(null)
        GlobalApi.getGameApi(game)
        idleUntil { AppHolder16.getConfigurator().apiEntity != null }
    }

    @Test
    fun googleIdCredentialGoesToLoginthirdAndUserClearClearsTheCredentialState() {
        googleClientId("web-client")
        val credential = GoogleIdTokenCredential.Builder().setId("g-1001").setIdToken("header.payload.sig").setDisplayName("Aiko").build()
        provide { it.onResult(GetCredentialResponse(credential)) }
        var data: AuthData? = null
        // auth is called directly first, to check what AuthData carries before the panel's path is
        // taken.
        GoogleSdkV2Manager.getInstance().auth(game) { data = it }
        idleUntil { data != null }
        assertEquals("header.payload.sig", data!!.mToken) // the signed ID token is kept for the server
        provide { it.onResult(GetCredentialResponse(credential)) }
        openLogin().tap(R.id.google_icon)
        assertEquals("google_v2", signedInAs("google_v2 g-1001", "Aiko"))
        // An empty answer leaves any credential request unanswered; from here only the clearing is
        // expected.
        provide { }
        AppHolder16.userEvent().userClear(game)
        assertTrue(cleared)
    }

    @Test
    fun googleWithoutCredentialFallsBackToGoogleSignInWhoseAccountGoesToLoginthird() {
        googleClientId("web-client")
        provide { it.onError(NoCredentialException()) }
        // A login screen closed while its Google sign-in was open: the next one gets the result.
        val first = openLogin().apply { tap(R.id.google_icon) }
        // Waits until the first panel has started its fallback sign-in before finishing it.
        idleUntil { shadowOf(first).nextStartedActivityForResult != null }
        first.finish()
        provide { it.onError(NoCredentialException()) }
        val panel = openLogin().apply { tap(R.id.google_icon) }
        // peek leaves the record in place for the next line to take.
        idleUntil { shadowOf(panel).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(panel).nextStartedActivityForResult
        assertEquals(SignInHubActivity::class.java.name, signIn.intent.component!!.className)
        // An account with id g-2002 and the display name Mei that the server must bind.
        val account = GoogleSignInAccount.zaa("g-2002", null, null, "Mei", null, null, null, 0L, "g-2002", emptySet())
        // Stored as the last signed-in account, so GoogleSignIn.getLastSignedInAccount returns it
        // and userClear has something to clear.
        Storage.getInstance(game).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        // The googleSignInAccount extra carries the account back to the panel.
        shadowOf(panel).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertEquals("google", signedInAs("google g-2002", "Mei"))
        assertEquals("g-2002", GoogleSignIn.getLastSignedInAccount(game)!!.id)
        AppHolder16.userEvent().userClear(game)
        assertNull(GoogleSignIn.getLastSignedInAccount(game))
    }

    /**
     * Only changes the server's answer; each call is followed by googleClientId, whose refetch
     * brings the change into the SDK.
     */
    private fun apiSetting(name: String, value: String) = server.state.games["1016"]!!.getAsJsonObject("api").addProperty(name, value)

    /** Facebook's sign-in screen answers the proxy with a LoginResult; its Graph profile request is held, then fails (no network here). */
    @Test
    fun facebookShowsOnlyWithItsIdAndTokenTakesItsLoginResultToLoginthirdAndLogsOut() {
        apiSetting("fb_id", "")
        apiSetting("fb_token", "")
        googleClientId("")
        // With neither id nor token the Facebook icon is hidden.
        assertEquals(View.GONE, openLogin().findViewById<View>(R.id.facebook_icon).visibility)
        apiSetting("fb_token", "fb-client-token")
        googleClientId("")
        // A token without an id still leaves the icon hidden.
        assertEquals(View.GONE, openLogin().findViewById<View>(R.id.facebook_icon).visibility)
        apiSetting("fb_id", "fb1234")
        googleClientId("")
        val panel = openLogin()
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.facebook_icon).visibility)
        panel.tap(R.id.facebook_icon)
        val signIn = shadowOf(panel).nextStartedActivityForResult
        val proxy = Robolectric.buildActivity(FbLogInProxyActivity::class.java, signIn.intent).setup().get()
        // The proxy starts FacebookActivity only after its own start, so the test waits until that
        // start is recorded.
        idleUntil { shadowOf(proxy).peekNextStartedActivityForResult()?.intent?.component?.className == FacebookActivity::class.java.name }
        val fb = shadowOf(proxy).nextStartedActivityForResult
        val graph = mutableListOf<Runnable>()
        // Graph work is queued on this list instead of running, so the test decides when it runs
        // and fails.
        FacebookSdk.setExecutor { graph += it }
        // The request is read back from the extras so a matching token result can be built for it.
        val request = fb.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<LoginClient.Request>("request")
        // A token for user fb-55 under application id 1234, with public_profile and email granted.
        val token = AccessToken("fb-token", "1234", "fb-55", listOf("public_profile", "email"), null, null, null, null, null, null)
        shadowOf(proxy).receiveResult(fb.intent, Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)))
        assertEquals("fb-55", AccessToken.getCurrentAccessToken()!!.userId)
        // The token is now current, a Graph request is queued, and the proxy is still waiting for
        // it.
        assertTrue(graph.isNotEmpty() && !proxy.isFinishing)
        // The Graph profile request fails (no such host): a failure, not an account with an empty id.
        FacebookSdk.setFacebookDomain("invalid")
        // toList copies the queue, so tasks that queue more work do not change the list being
        // iterated.
        graph.toList().forEach { it.run() }
        idleUntil { proxy.isFinishing }
        // The failed Graph request ends the proxy with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(proxy).resultCode)
        // what the proxy returns once the Graph profile arrived
        shadowOf(panel).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra(FbLogInProxyActivity.paramResKey, AuthData("facebook", "fb-55", name = "Sora")))
        assertEquals("facebook", signedInAs("facebook fb-55", "Sora"))
        AppHolder16.userEvent().userClear(game)
        // userClear logs out of Facebook, which clears the current access token.
        assertNull(AccessToken.getCurrentAccessToken())
    }
}
