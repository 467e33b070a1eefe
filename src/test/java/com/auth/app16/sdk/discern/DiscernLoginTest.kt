/*
 * Drives the SDK's login screens end to end under Robolectric. Each test starts a StubServer on
 * the configured server port and launches the game activity; setUp also resets DiscernAgent's
 * throttle, the stored agreement and the first-launch flag, then onLogin is called and the
 * DiscernPanel it started is built from the recorded intent. Tests work on the top child of
 * mRootContainer, typing into fields, clicking buttons and waiting with idleUntil, then read
 * toasts and the server's state. They cover field checks, sign-in by account, registration, phone
 * code, guest, saved token and third-party providers, password reset, logout and session loss. The
 * onLogin callback stores the signed-in user's JSON in signedIn, which many tests wait on.
 */
package com.auth.app16.sdk.discern

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.sdk.discern.proxy.DiscernAgent
import com.auth.app16.sdk.donate.DonatePanel
import com.auth.app16.sdk.global_api.GlobalApi
import com.auth.app16.sdk.global_api.msgReadCount
import com.auth.app16.sdk.semblance.LSemblanceHelper
import com.google.gson.Gson
import com.linecorp.linesdk.auth.LineAuthenticationActivity
import com.twitter.sdk.android.core.TwitterAuthActivity
import org.robolectric.RuntimeEnvironment
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.impl.LoadingPopupView
import androidx.core.view.children
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.install_referrer.ChannelUtil
import com.google.gson.JsonParser
import com.valdavex.atmwwtcd.GameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.URI
import java.time.Duration

/** The login screens from AppHolder16.userEvent().onLogin through the server stand-in and back. */
@RunWith(RobolectricTestRunner::class)
class DiscernLoginTest {

    private lateinit var server: StubServer
    private lateinit var game: Activity
    /**
     * Set by the onLogin callback to the signed-in user's JSON; JUnit builds a new instance per
     * test, so it starts null in each one.
     */
    private var signedIn: String? = null

    @Before
    fun setUp() {
        server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // The 3 s throttle of onLogin lives in a process-wide singleton: each test starts afresh.
        DiscernAgent::class.java.getDeclaredField("mLastTime").apply { isAccessible = true }
            .setLong(AppHolder16.userEvent(), 0L)
        // gameConfig becomes non-null only after the main looper has run the SDK's startup work,
        // so tests wait for it before opening the login screen.
        idleUntil { AppHolder16.getConfigurator().gameConfig != null }
        // Preferences held by process-wide helpers outlive a test: start signed out, not agreed,
        // on first launch.
        ChannelUtil.setAgreedUserDeal(false)
        AppHolder16.getConfigurator().firstLaunched(true)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Gives up silently after 10 s of wall-clock time; the assertions that follow then report
        // what is missing.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // The real sleep lets background threads, such as the HTTP calls to the server,
            // progress before the due main-looper tasks run.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Lets the (Robolectric) clock run, past the SDK's debounce and throttle windows. */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openLogin(): DiscernPanel {
        AppHolder16.userEvent().onLogin(game) { signedIn = it }
        // Robolectric records started activities instead of launching them, so the intent onLogin
        // recorded on the game activity is taken and the panel is built from it.
        return Robolectric.buildActivity(DiscernPanel::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    /**
     * Prefers the text of the SDK's own toast view, mToastText; falls back to a plain toast's text
     * when the latest toast has no such view, and gives null when there was no toast.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.mToastText)?.text
        ?.toString() ?: ShadowToast.getTextOfLatestToast()

    private fun str(id: Int, vararg args: Any) = game.getString(id, *args)

    /** The panel on top of the login screen's stack. */
    private fun DiscernPanel.top(): View = findViewById<ViewGroup>(R.id.mRootContainer).let { it.getChildAt(it.childCount - 1) }

    private fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun DiscernPanel.agree() {
        findViewById<CheckBox>(R.id.checkbox).isChecked = true
    }

    /**
     * Throws while nobody has signed in, so it is only called after waiting on signedIn.
     */
    private fun signedInUser() = JsonParser.parseString(signedIn!!).asJsonObject

    @Test
    fun loginScreenOpensOnceWithinThreeSecondsAndOnlyWhenSignedOut() {
        AppHolder16.userEvent().onLogin(game) { }
        AppHolder16.userEvent().onLogin(game) { signedIn = it }
        // The two calls back to back recorded only one start of DiscernPanel, so the next read of
        // started activities returns null.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(DiscernPanel::class.java.name, intent.component!!.className)
        assertNull(shadowOf(game).nextStartedActivity)
        val panel = Robolectric.buildActivity(DiscernPanel::class.java, intent).setup().get()
        for (id in intArrayOf(R.id.checkbox, R.id.rb_mobile, R.id.rb_account, R.id.mobileTv, R.id.ext_account)) {
            assertNotNull(panel.findViewById(id))
        }
        // The callback of the second (throttled) call is the one told.
        panel.findViewById<View>(R.id.rb_account).performClick()
        panel.agree()
        panel.top().type(R.id.ext_account, "player01")
        panel.top().type(R.id.ext_pass, "secret01")
        panel.top().click(R.id.btn_login)
        idleUntil { signedIn != null }
        // player01 with secret01 must sign in as user 10001 on the server.
        assertEquals("10001", signedInUser().get("userid").asString)

        // Once signed in, onLogin only shows the not-yet-logged-out toast and starts no activity.
        AppHolder16.userEvent().onLogin(game) { }
        assertEquals(str(R.string.app_16_user_log_out_not_yet), toast())
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun accountLoginChecksItsFieldsAndTheAgreementThenSignsIn() {
        val panel = openLogin()
        panel.findViewById<View>(R.id.rb_account).performClick()
        val form = panel.top()
        // The checks run in order, empty account name, empty password, then the unticked
        // agreement, and each click stops at the first failing one with its own toast.
        form.click(R.id.btn_login)
        assertEquals(str(R.string.app_16_str_enter_user_name_hint), toast())
        form.type(R.id.ext_account, "player01")
        form.click(R.id.btn_login)
        assertEquals(str(R.string.app_16_str_enter_password_hint), toast())
        form.type(R.id.ext_pass, "wrong")
        form.click(R.id.btn_login)
        assertEquals(str(R.string.app_16_tip), toast())

        // The clicks above came quickly one after another; the looper clock moves on 1100 ms so
        // the next click falls outside the debounce window.
        pass(1100) // the button's debounce
        panel.agree()
        form.click(R.id.btn_login)
        // The wrong-password reply shows the server's message as a toast and leaves no user saved.
        idleUntil { toast() == "Wrong account or password" }
        assertEquals("Wrong account or password", toast())
        assertTrue(AuthInfo.isLoginOut())

        pass(1100)
        form.type(R.id.ext_pass, "secret01")
        form.click(R.id.btn_login)
        idleUntil { signedIn != null }
        assertEquals("player01", signedInUser().get("user").asString)
        // The locally saved token must be the one the server issued for 10001.
        assertEquals(server.state.accounts["10001"]!!.token, AuthInfo.getToken())
        // A single sign-in leaves exactly one saved account.
        assertEquals("10001", AuthInfo.getAccountList().single().userid)
        // A successful sign-in finishes the login panel.
        assertTrue(panel.isFinishing)
    }

    @Test
    fun registerRefusesWithoutTheBoxEmptyFieldsOrMismatchThenSignsIn() {
        val panel = openLogin()
        panel.findViewById<View>(R.id.rb_account).performClick()
        // ll_register pushes the sign-up form over the login form, so it becomes the new top
        // panel.
        panel.top().click(R.id.ll_register)
        val form = panel.top()
        form.click(R.id.cs_login)
        assertEquals(str(R.string.app_16_tip), ShadowToast.getTextOfLatestToast())
        // performClick toggles the sign-up form's own checkbox, unlike agree(), which sets the
        // login screen's box directly.
        form.findViewById<CheckBox>(R.id.checkbox).performClick()
        // The sign-up box's tick reaches the login screen's box and the stored agreement.
        assertTrue(panel.userIdeAgree())
        form.click(R.id.cs_login)
        // With the agreement ticked, the empty-fields check is the next one to refuse.
        assertEquals(str(R.string.app_16_str_name_or_password_not_null_hint), toast())
        form.type(R.id.mAccountTv, "newbie")
        form.type(R.id.ext_pass, "pw1")
        form.type(R.id.cs_confirm_pass, "pw2")
        form.click(R.id.cs_login)
        assertEquals(str(R.string.app_16_str_password_unequal_hint), toast())
        form.type(R.id.cs_confirm_pass, "pw1")
        form.click(R.id.cs_login)
        idleUntil { signedIn != null }
        // findUser looks up the new account by its name; its stored password shows the form sent
        // pw1 and not the confirmation typed first.
        val account = server.state.findUser("newbie")!!
        assertEquals("pw1", account.pass)
        assertEquals(account.userid, signedInUser().get("userid").asString)
        // The callback JSON carries is_register true for the new account.
        assertTrue(signedInUser().get("is_register").asBoolean)
        assertFalse(AuthInfo.isLoginOut())
        assertTrue(panel.isFinishing)
    }

    @Test
    fun phoneLoginPicksTheCountrySendsTheCodeAndRefusesAWrongOne() {
        val panel = openLogin()
        panel.agree()
        // No tab is clicked here: the phone form inside the top panel is the one used as the panel
        // opened.
        val form = panel.top().findViewById<View>(R.id.mMobileLayout)
        form.click(R.id.mCountryCode)
        // The country picker is found in the panel window's whole view tree, not inside the form.
        val picker = panel.window.decorView
        // Filtering by 81 must leave exactly one country, the one whose code reads +81.
        picker.findViewById<TextView>(R.id.mCountrySearch).setText("81")
        val list = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mCountryList)
        // Frames (the list's layout pass) need the clock to run.
        idleUntil { pass(20); list.getChildAt(0)?.findViewById<TextView>(R.id.mCountryCode)?.text == "+81" }
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        // Picking the row writes its code into the phone form's country field.
        assertEquals("+81", form.findViewById<TextView>(R.id.tvCountryCode).text.toString())

        form.type(R.id.mobileTv, "9012345678")
        form.click(R.id.btn_mobile_reg_code)
        // Waits both for the server to hold a code and for the button to turn unclickable, which
        // is when its countdown starts.
        idleUntil { server.state.smsCodes.isNotEmpty() && !form.findViewById<View>(R.id.btn_mobile_reg_code).isClickable }
        // smsCodes is keyed by the country code, a space and the number.
        val code = server.state.smsCodes["81 9012345678"]!!
        assertFalse(form.findViewById<View>(R.id.btn_mobile_reg_code).isClickable)
        // The countdown label starts at 60.
        assertEquals(str(R.string.app_16_str_reget_verification_code_count_down, "60"),
            form.findViewById<TextView>(R.id.btn_mobile_reg_code).text.toString())

        form.click(R.id.txt_mobile_verify_next)
        assertEquals(str(R.string.app_16_str_enter_verification_code_alert), toast())
        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        form.type(R.id.edt_mobile_reg_et, if (code == "000000") "111111" else "000000")
        form.click(R.id.txt_mobile_verify_next)
        idleUntil { toast() == "Wrong verification code" }
        assertEquals("Wrong verification code", toast())
        // The reply closed the loading popup.
        assertFalse((panel.window.decorView as ViewGroup).children.any { it is LoadingPopupView })

        form.type(R.id.edt_mobile_reg_et, code)
        form.click(R.id.txt_mobile_verify_next)
        idleUntil { signedIn != null }
        assertEquals("9012345678", signedInUser().get("user").asString)
        assertTrue(panel.isFinishing)
    }

    @Test
    fun quickLoginAsksConsentOnFirstLaunchThenCreatesAGuest() {
        val panel = openLogin()
        val login = panel.top()
        // The quick-login entry tv_other_login is shown on the login panel.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tv_other_login).visibility)
        login.click(R.id.tv_other_login)
        // First launch: the consent dialog; disagreeing leaves the login screen as it was.
        panel.window.decorView.findViewById<View>(R.id.btn_nu_agree).performClick()
        assertEquals(View.VISIBLE, panel.window.decorView.findViewById<View>(R.id.mSecondLayout).visibility)
        var popup: View = panel.window.decorView.findViewById(R.id.mSecondLayout)
        // Walks up the parent chain from the dialog's content to the BasePopupView holding it,
        // whose own click stands for the tap outside.
        while (popup !is BasePopupView) popup = popup.parent as View
        popup.performClick() // a tap outside the dialog
        // After disagreeing, the top panel is unchanged and the first-launch flag is still set.
        assertEquals(login, panel.top())
        assertTrue(AppHolder16.getConfigurator().isFirstLaunched())

        // The looper clock moves past the debounce so the second tap on tv_other_login is taken.
        pass(1100)
        login.click(R.id.tv_other_login)
        panel.window.decorView.findViewById<View>(R.id.btn_agree).performClick()
        // Agreeing pushes the guest panel, so the wait ends when the top panel changes.
        idleUntil { panel.top() != login }
        // Agreeing also clears the first-launch flag.
        assertFalse(AppHolder16.getConfigurator().isFirstLaunched())
        val guest = panel.top()
        // The first click, with the guest box unticked, only shows the tip toast.
        guest.click(R.id.btn_dialog_s)
        assertEquals(str(R.string.app_16_tip), toast())
        guest.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        guest.click(R.id.btn_dialog_s)
        idleUntil { signedIn != null }
        val uid = signedInUser().get("userid").asString
        // The server names a guest account "guest" followed by its user id, for example guest10005
        // for uid 10005.
        assertEquals("guest$uid", server.state.accounts[uid]!!.user)
        assertTrue(panel.isFinishing)
    }

    /**
     * Saves a signed-in user whose name comes from the server's account of that uid, so the
     * account list can show it; pass(10) lets work posted to the main looper run.
     */
    private fun save(uid: String, token: String) {
        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"$uid","token":"$token","user":"${server.state.accounts[uid]!!.user}"}""",
            AuthUser::class.java))
        pass(10)
    }

    @Test
    fun savedAccountsListNewestFirstPickAndDeleteThenSignInByToken() {
        save("10001", "tok-10001")
        save("10002", "tok-10002")
        // newAccount creates player03 on the server, and its uid is saved with the token tok-3.
        save(server.state.newAccount("player03", "pw3", "").userid, "tok-3")
        // Signing out keeps the saved account list, so the login screen opens on the token panel
        // showing the newest account, player03.
        AuthInfo.exitLogin()
        val panel = openLogin()
        val token = panel.top()
        assertEquals("player03", token.findViewById<TextView>(R.id.tv_username).text.toString())
        token.click(R.id.tv_username)
        // The account list lives in a PopupWindow, reached through the application's latest popup
        // window.
        val rows0 = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mAccountLs)
        // Rows appear only after a layout pass, which needs the looper clock to run; three saved
        // accounts give three rows.
        idleUntil { pass(20); rows0.childCount == 3 }
        // Row 0 is the newest account; deleting the selected one moves the selection to the next
        // newest, player02.
        rows0.getChildAt(0).findViewById<View>(R.id.mDelete).performClick() // player03, the selected one
        assertEquals("player02", token.findViewById<TextView>(R.id.tv_username).text.toString())
        token.click(R.id.tv_username)
        val rows = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mAccountLs)
        idleUntil { pass(20); rows.childCount == 2 }
        // Rows stay newest first: player02 at index 0, player01 at index 1.
        assertEquals("player01", rows.getChildAt(1).findViewById<TextView>(R.id.tv_account).text.toString())
        rows.getChildAt(1).performClick()
        assertEquals("player01", token.findViewById<TextView>(R.id.tv_username).text.toString())
        token.click(R.id.tv_username)
        val rows2 = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mAccountLs)
        idleUntil { pass(20); rows2.childCount == 2 }
        rows2.getChildAt(0).findViewById<View>(R.id.mDelete).performClick() // player02
        // Deleting an account that is not the selected one leaves player01 selected.
        assertEquals("player01", token.findViewById<TextView>(R.id.tv_username).text.toString())

        token.click(R.id.btn_login)
        assertEquals(str(R.string.app_16_tip), toast())
        // The token panel has its own agreement box, which must be ticked before its login goes
        // through.
        token.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        token.click(R.id.btn_login)
        idleUntil { signedIn != null }
        assertEquals("10001", signedInUser().get("userid").asString)
        assertEquals(server.state.accounts["10001"]!!.token, AuthInfo.getToken())
        // After the two deletions only player01 remains in the stored list.
        assertEquals(listOf("player01"), AuthInfo.getAccountList().map { it.user })
        assertTrue(panel.isFinishing)
    }

    @Test
    fun anExpiredSavedTokenLeadsToTheLoginPanel() {
        save("10001", "tok-10001")
        AuthInfo.exitLogin()
        // The server now refuses tok-10001, so the token sign-in fails.
        server.state.expire("10001")
        // With the agreement stored beforehand, the first click on the token panel goes straight
        // to the server.
        ChannelUtil.setAgreedUserDeal(true)
        val panel = openLogin()
        val token = panel.top()
        token.click(R.id.btn_login)
        // On the expired reply the login panel is pushed over the token panel.
        idleUntil { panel.top() != token }
        assertEquals("Your login has expired, please sign in again", toast())
        // rb_account marks the new top as the login panel.
        assertNotNull(panel.top().findViewById(R.id.rb_account))
        assertNull(signedIn)
        assertTrue(AuthInfo.isLoginOut())
    }

    @Test
    fun forgotPasswordSetsANewOneWithTheSmsCode() {
        // The account is named by the phone number, so the reset finds it through 5551234.
        val phone = server.state.newAccount("5551234", "old", "")
        val panel = openLogin()
        panel.findViewById<View>(R.id.rb_account).performClick()
        panel.top().click(R.id.ll_forget)
        val form = panel.top()
        form.click(R.id.btn_mobile_reg_code)
        // An empty phone number is refused before any code is requested.
        assertEquals(str(R.string.app_16_str_illegal_phone_number_hint_1), toast())
        form.type(R.id.mobileTv, "5551234")
        form.click(R.id.btn_mobile_reg_code)
        idleUntil { server.state.smsCodes.isNotEmpty() }
        // single() holds because only this request produced a code.
        form.type(R.id.edt_mobile_reg_et, server.state.smsCodes.values.single())
        form.type(R.id.ext_pass, "new1")
        form.type(R.id.cs_confirm_pass, "new2")
        form.click(R.id.cs_login)
        // The mismatch check runs before anything is sent.
        assertEquals(str(R.string.app_16_str_password_unequal_hint), toast())
        form.type(R.id.cs_confirm_pass, "new1")
        // Moves past the debounce left by the earlier click on cs_login.
        pass(1100)
        form.click(R.id.cs_login)
        // Waits first for the server to store the new password, then for the success toast.
        idleUntil { phone.pass == "new1" }
        idleUntil { toast() == str(R.string.app_16_discern_reset_success) }
        assertEquals(str(R.string.app_16_discern_reset_success), toast())
        // The server drops the code once it has been used.
        assertTrue(server.state.smsCodes.isEmpty())
    }

    @Test
    fun policyAndServiceTermsOpenOverTheLoginAndContactOpensTheUserCenter() {
        val panel = openLogin()
        val login = panel.top()
        // btn_tip pushes the privacy content over the login panel; its back button removes it
        // again.
        login.click(R.id.btn_tip)
        assertNotNull(panel.top().findViewById(R.id.mUserContent))
        panel.top().click(R.id.img_web_view_back)
        // The removal completes only after frames run, so the clock is moved on each pass.
        idleUntil { pass(20); panel.top() == login }
        login.click(R.id.tv_server)
        assertNotNull(panel.top().findViewById(R.id.tv_web_view_title))
        // The activity's back press also removes only the stacked terms panel and leaves the login
        // panel.
        panel.onBackPressed()
        idleUntil { pass(20); panel.top() == login }
        // contact_sever sits inside the phone form and starts DonatePanel.
        login.findViewById<View>(R.id.mMobileLayout).click(R.id.contact_sever)
        assertEquals(DonatePanel::class.java.name, shadowOf(panel).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutClearsTheUserAndRoleAndTellsDiscernExitOnlyFromUserClear() {
        val agent = AppHolder16.userEvent()
        var exits = 0
        // Counts calls of the exit listener set on the agent.
        agent.setUserLoginExit { exits++ }
        save("10001", "tok-10001")
        // A role name is set so that its clearing can be checked.
        LSemblanceHelper.getInstance().roleInfoRoleName("Hero")
        assertFalse(agent.isLogOut())
        assertEquals("10001", agent.loginUserInfo()!!.userid)
        assertTrue(agent.loginUserInfoStr().contains("tok-10001"))
        // onExitLogin clears the user, its string and the role values, but does not call the exit
        // listener.
        agent.onExitLogin(game)
        assertTrue(agent.isLogOut())
        assertEquals("", agent.loginUserInfoStr())
        assertNull(agent.loginUserInfo())
        assertTrue(LSemblanceHelper.getInstance().roleInfo().values.all { it == "" })
        assertEquals(0, exits)
        // Signed in again so that userClear has a user to clear.
        save("10001", "tok-10001")
        agent.userClear(game)
        assertTrue(agent.isLogOut)
        assertEquals(1, exits)
        // The uuid survives userClear and matches the one AuthInfo holds.
        assertEquals(AuthInfo.getUuid(), agent.getUuid())
    }

    @Test
    fun aLostSessionSignsOutAndTheUserCenterHandsOverToTheLogin() {
        save("10001", "tok-10001")
        // enterUserCenter records a start of DonatePanel, and the user center is built from that
        // intent.
        AppHolder16.userEvent().enterUserCenter(game)
        val center = Robolectric.buildActivity(DonatePanel::class.java, shadowOf(game).nextStartedActivity).setup().get()
        server.state.expire("10001")
        // msgReadCount now meets the expired token on the server; the test waits for the sign-out
        // and for the user center to finish.
        msgReadCount()
        idleUntil { AuthInfo.isLoginOut() && center.isFinishing }
        assertTrue(AuthInfo.isLoginOut())
        assertEquals("Your login has expired, please sign in again", toast())
        // The user center hands over by starting the login panel with type out_token.
        assertEquals(DiscernPanel.out_token, shadowOf(center).nextStartedActivity.getStringExtra("type"))
    }

    @Test
    fun theInstallChannelGoesAsInvAndTheAgreementIsStored() {
        // OpenInstall is on when the game's settings carry its key; its stand-in answers this channel.
        server.state.games["1016"]!!.getAsJsonObject("api").addProperty("app_key", "oi-key")
        System.setProperty("openinstall_stub_channel", "spring-ads")
        // Clearing apiEntity and calling getGameApi fetches the game's settings again, so the new
        // app_key takes effect.
        AppHolder16.getConfigurator().withApiEntity(null)
        GlobalApi.getGameApi(game)
        idleUntil { AppHolder16.getConfigurator().apiEntity != null }
        // Not a first launch, so quick login skips the consent dialog and goes straight to the
        // guest panel.
        AppHolder16.getConfigurator().firstLaunched(false)
        val panel = openLogin()
        panel.top().click(R.id.tv_other_login)
        val guest = panel.top()
        guest.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        // Ticking the guest box stores the agreement at once.
        assertTrue(ChannelUtil.isAgreedUserDeal())
        guest.click(R.id.btn_dialog_s)
        idleUntil { signedIn != null }
        // The server records the install channel against the new guest's uid.
        assertTrue(server.state.channels[signedInUser().get("userid").asString]!!.contains("spring-ads"))
    }

    /** Sets a setting of the game's /api answer and has the SDK fetch it again. */
    private fun apiSetting(name: String, value: String) {
        server.state.games["1016"]!!.getAsJsonObject("api").addProperty(name, value)
        // Clearing apiEntity first makes idleUntil wait for the new answer instead of returning at
        // once on the old one.
        AppHolder16.getConfigurator().withApiEntity(null)
        GlobalApi.getGameApi(game)
        idleUntil { AppHolder16.getConfigurator().apiEntity != null }
    }

    @Test
    fun lineSignsInThroughItsSignInScreenAndLoginthirdAndSignsOutOfLine() {
        // Empty line_id and fb_id must hide both provider icons.
        apiSetting("line_id", "")
        apiSetting("fb_id", "")
        val before = openLogin()
        assertEquals(View.GONE, before.findViewById<View>(R.id.line_icon).visibility)
        assertEquals(View.GONE, before.findViewById<View>(R.id.facebook_icon).visibility)
        // The first panel is finished and the throttle reset, so the second onLogin opens a new
        // panel at once.
        before.finish()
        DiscernAgent::class.java.getDeclaredField("mLastTime").apply { isAccessible = true }
            .setLong(AppHolder16.userEvent(), 0L)
        apiSetting("line_id", "line-channel")
        // The user id and display name the LINE sign-in screen is to return are passed as system
        // properties.
        System.setProperty("line_stub_user_id", "U4711")
        System.setProperty("line_stub_display_name", "Ren")
        AppHolder16.getConfigurator().firstLaunched(false)
        val panel = openLogin()
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.line_icon).visibility)
        panel.agree()
        panel.top().click(R.id.line_icon)
        // The sign-in screen is built from the intent the panel started for a result, and its
        // result code and intent are handed back to the panel with receiveResult.
        val signIn = shadowOf(panel).nextStartedActivityForResult
        val line = Robolectric.buildActivity(LineAuthenticationActivity::class.java, signIn.intent).setup().get()
        shadowOf(panel).receiveResult(signIn.intent, shadowOf(line).resultCode, shadowOf(line).resultIntent)
        idleUntil { signedIn != null }
        val uid = signedInUser().get("userid").asString
        assertEquals("Ren", server.state.accounts[uid]!!.user)
        // thirdAccounts is keyed by provider name, a space and the provider's user id, and maps to
        // the bound uid.
        assertEquals(uid, server.state.thirdAccounts["line U4711"])
        assertEquals("line", AppHolder16.userEvent().loginUserInfo()!!.mLogInType)

        // The LINE session is kept in shared preferences under the channel id.
        val sessions = game.getSharedPreferences("line_stub_sessions", 0)
        assertEquals("U4711", sessions.getString("line-channel", null))
        AppHolder16.userEvent().userClear(game)
        // Signing out of LINE finishes later, so the test waits for the entry to go.
        idleUntil { !sessions.contains("line-channel") }
        assertFalse(sessions.contains("line-channel"))
    }

    @Test
    fun twitterSignsInThroughItsSignInScreenAndLoginthirdAndSignsOutOfTwitter() {
        System.setProperty("twitter_stub_user_id", "T42")
        System.setProperty("twitter_stub_name", "Kai")
        AppHolder16.getConfigurator().firstLaunched(false)
        val panel = openLogin()
        panel.agree()
        panel.top().click(R.id.twitter_icon)
        val signIn = shadowOf(panel).nextStartedActivityForResult
        val twitter = Robolectric.buildActivity(TwitterAuthActivity::class.java, signIn.intent).setup().get()
        shadowOf(panel).receiveResult(signIn.intent, shadowOf(twitter).resultCode, shadowOf(twitter).resultIntent)
        idleUntil { signedIn != null }
        assertEquals(signedInUser().get("userid").asString, server.state.thirdAccounts["twitter T42"])
        assertEquals("Kai", server.state.accounts[server.state.thirdAccounts["twitter T42"]]!!.user)
        assertEquals("twitter", AppHolder16.userEvent().loginUserInfo()!!.mLogInType)
        val session = game.getSharedPreferences("twitter_stub_session", 0)
        assertTrue(session.contains("T42"))
        AppHolder16.userEvent().userClear(game)
        // Unlike LINE, the Twitter session is gone as soon as userClear returns.
        assertFalse(session.contains("T42"))
    }
}
