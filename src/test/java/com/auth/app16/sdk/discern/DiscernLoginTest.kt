package com.auth.app16.sdk.discern

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.libls.xpopup.core.BasePopupView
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
    private var signedIn: String? = null

    @Before
    fun setUp() {
        server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // The 3 s throttle of onLogin lives in a process-wide singleton: let it pass.
        pass(4000)
        idleUntil { AppHolder16.getConfigurator().gameBackground != null }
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
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Lets the (Robolectric) clock run, past the SDK's debounce and throttle windows. */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openLogin(): DiscernPanel {
        AppHolder16.userEvent().onLogin(game) { signedIn = it }
        return Robolectric.buildActivity(DiscernPanel::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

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

    private fun signedInUser() = JsonParser.parseString(signedIn!!).asJsonObject

    @Test
    fun loginScreenOpensOnceWithinThreeSecondsAndOnlyWhenSignedOut() {
        AppHolder16.userEvent().onLogin(game) { }
        AppHolder16.userEvent().onLogin(game) { signedIn = it }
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
        assertEquals("10001", signedInUser().get("userid").asString)

        AppHolder16.userEvent().onLogin(game) { }
        assertEquals(str(R.string.app_16_user_log_out_not_yet), toast())
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun accountLoginChecksItsFieldsAndTheAgreementThenSignsIn() {
        val panel = openLogin()
        panel.findViewById<View>(R.id.rb_account).performClick()
        val form = panel.top()
        form.click(R.id.btn_login)
        assertEquals(str(R.string.app_16_str_enter_user_name_hint), toast())
        form.type(R.id.ext_account, "player01")
        form.click(R.id.btn_login)
        assertEquals(str(R.string.app_16_str_enter_password_hint), toast())
        form.type(R.id.ext_pass, "wrong")
        form.click(R.id.btn_login)
        assertEquals(str(R.string.app_16_tip), toast())

        pass(1100) // the button's debounce
        panel.agree()
        form.click(R.id.btn_login)
        idleUntil { toast() == "Wrong account or password" }
        assertEquals("Wrong account or password", toast())
        assertTrue(AuthInfo.isLoginOut())

        pass(1100)
        form.type(R.id.ext_pass, "secret01")
        form.click(R.id.btn_login)
        idleUntil { signedIn != null }
        assertEquals("player01", signedInUser().get("user").asString)
        assertEquals(server.state.accounts["10001"]!!.token, AuthInfo.getToken())
        assertEquals("10001", AuthInfo.getAccountList().single().userid)
        assertTrue(panel.isFinishing)
    }

    @Test
    fun registerRefusesWithoutTheBoxEmptyFieldsOrMismatchThenSignsIn() {
        val panel = openLogin()
        panel.findViewById<View>(R.id.rb_account).performClick()
        panel.top().click(R.id.ll_register)
        val form = panel.top()
        form.click(R.id.cs_login)
        assertEquals(str(R.string.app_16_tip), ShadowToast.getTextOfLatestToast())
        form.findViewById<CheckBox>(R.id.checkbox).performClick()
        // The sign-up box's tick reaches the login screen's box and the stored agreement.
        assertTrue(panel.userIdeAgree())
        form.click(R.id.cs_login)
        assertEquals(str(R.string.app_16_str_name_or_password_not_null_hint), toast())
        form.type(R.id.mAccountTv, "newbie")
        form.type(R.id.ext_pass, "pw1")
        form.type(R.id.cs_confirm_pass, "pw2")
        form.click(R.id.cs_login)
        assertEquals(str(R.string.app_16_str_password_unequal_hint), toast())
        form.type(R.id.cs_confirm_pass, "pw1")
        form.click(R.id.cs_login)
        idleUntil { signedIn != null }
        val account = server.state.findUser("newbie")!!
        assertEquals("pw1", account.pass)
        assertEquals(account.userid, signedInUser().get("userid").asString)
        assertTrue(signedInUser().get("is_register").asBoolean)
        assertFalse(AuthInfo.isLoginOut())
        assertTrue(panel.isFinishing)
    }

    @Test
    fun phoneLoginPicksTheCountrySendsTheCodeAndRefusesAWrongOne() {
        val panel = openLogin()
        panel.agree()
        val form = panel.top().findViewById<View>(R.id.mMobileLayout)
        form.click(R.id.mCountryCode)
        val picker = panel.window.decorView
        picker.findViewById<TextView>(R.id.mCountrySearch).setText("81")
        val list = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mCountryList)
        // Frames (the list's layout pass) need the clock to run.
        idleUntil { pass(20); list.getChildAt(0)?.findViewById<TextView>(R.id.mCountryCode)?.text == "+81" }
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        assertEquals("+81", form.findViewById<TextView>(R.id.tvCountryCode).text.toString())

        form.type(R.id.mobileTv, "9012345678")
        form.click(R.id.btn_mobile_reg_code)
        idleUntil { server.state.smsCodes.isNotEmpty() && !form.findViewById<View>(R.id.btn_mobile_reg_code).isClickable }
        val code = server.state.smsCodes["81 9012345678"]!!
        assertFalse(form.findViewById<View>(R.id.btn_mobile_reg_code).isClickable)
        assertEquals(str(R.string.app_16_str_reget_verification_code_count_down, "60"),
            form.findViewById<TextView>(R.id.btn_mobile_reg_code).text.toString())

        form.click(R.id.txt_mobile_verify_next)
        assertEquals(str(R.string.app_16_str_enter_verification_code_alert), toast())
        form.type(R.id.edt_mobile_reg_et, if (code == "000000") "111111" else "000000")
        form.click(R.id.txt_mobile_verify_next)
        idleUntil { toast() == "Wrong verification code" }
        assertEquals("Wrong verification code", toast())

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
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tv_other_login).visibility)
        login.click(R.id.tv_other_login)
        // First launch: the consent dialog; disagreeing leaves the login screen as it was.
        panel.window.decorView.findViewById<View>(R.id.btn_nu_agree).performClick()
        assertEquals(View.VISIBLE, panel.window.decorView.findViewById<View>(R.id.mSecondLayout).visibility)
        var popup: View = panel.window.decorView.findViewById(R.id.mSecondLayout)
        while (popup !is BasePopupView) popup = popup.parent as View
        popup.performClick() // a tap outside the dialog
        assertEquals(login, panel.top())
        assertTrue(AppHolder16.getConfigurator().isFirstLaunched())

        pass(1100)
        login.click(R.id.tv_other_login)
        panel.window.decorView.findViewById<View>(R.id.btn_agree).performClick()
        idleUntil { panel.top() != login }
        assertFalse(AppHolder16.getConfigurator().isFirstLaunched())
        val guest = panel.top()
        guest.click(R.id.btn_dialog_s)
        assertEquals(str(R.string.app_16_tip), toast())
        guest.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        guest.click(R.id.btn_dialog_s)
        idleUntil { signedIn != null }
        val uid = signedInUser().get("userid").asString
        assertEquals("guest$uid", server.state.accounts[uid]!!.user)
        assertTrue(panel.isFinishing)
    }
}
