/*
 * Shows a password reset form stacked over the login panel: the mobile number bound to the
 * account, an SMS code from "/sms" (type "forget"), the new password and its confirmation. The
 * code button is locked behind a countdown like the mobile login's. Reset posts "/forget"; on
 * success a toast asks the user to log in with the new password and the panel closes.
 */
package com.auth.app16.sdk.discern.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.timer.EndTimerListener
import com.auth.app16.cores.utils.timer.ITimerListener
import com.auth.app16.cores.utils.timer.TimerDelegate
import com.auth.app16.cores.widgets.EditTextWithDelete
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.DebouncingUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.discern.DiscernAnim
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.Helper
import org.json.JSONObject

/**
 * The panel serves as its own click, tick and countdown-end listener, and passes itself wherever
 * those are needed.
 */
class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {

    private var mobileTv: EditTextWithDelete? = null
    private var mAuthCode: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var btnGetAuthCode: TextView? = null

    /**
     * The country code is read once and used both for the shown prefix and as sms_area in both
     * requests.
     */
    private val mCurrentCountryCode = Helper.createCurrentCountryCode()
    /**
     * One timer per panel; it is stopped on removal so it stops updating the code button once the
     * panel is gone.
     */
    private val mJsTimer = TimerDelegate.newInstance()

    override fun getLayoutId(): Int = R.layout.app_16_forget_password_view_holder

    /**
     * Fields stay null when the layout lacks a view, and the safe calls below then skip that view.
     */
    override fun initView() {
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        btnGetAuthCode = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mContentView?.findViewById<TextView>(R.id.tvCountryCode)?.text = "+${mCurrentCountryCode.code}"
        // All three buttons share the one listener, which dispatches on the view id in onClick.
        intArrayOf(R.id.cs_page_back, R.id.btn_mobile_reg_code, R.id.cs_login).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * The form fills its parent, whatever size the base class would give.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> removeFromParent()
            // The number is checked before the debounce, so a tap with an empty number shows the
            // hint and does not use up the debounce window for that view.
            R.id.btn_mobile_reg_code -> if (checkMobile() && DebouncingUtils.isValid(v)) onVerify()
            R.id.cs_login -> if (checkMobile() && DebouncingUtils.isValid(v)) onReset()
        }
    }

    private fun checkMobile(): Boolean {
        // Only an empty field is rejected here.
        if (mobileTv?.getTextString().isNullOrEmpty()) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_illegal_phone_number_hint_1))
            return false
        }
        return true
    }

    private fun onVerify() {
        HttpHelper.newInstance().url("/sms")
            .addParam("user", mobileTv?.getTextString() ?: "")
            .addParam("type", "forget")
            .addParam("sms_area", mCurrentCountryCode.code)
            .postString {
                it.successRaw { raw ->
                    try {
                        // The countdown length comes from the response's time field, or from the
                        // resource default when that field is missing; a body that is not JSON
                        // throws here and the catch shows the network error toast instead.
                        val time = JSONObject(raw).optInt(
                            "time", mContext.resources.getInteger(R.integer.app_16_jn_waiting_time)
                        )
                        // Unclickable rather than disabled, so a second code request is blocked
                        // until onTheEnd restores it.
                        btnGetAuthCode?.isClickable = false
                        // Listeners and duration are set before startTimer, since the timer
                        // reports ticks and its end to them.
                        mJsTimer.setTimerListener(this@ForgetPassWordViewPanel)
                        mJsTimer.setEndTimerListener(this@ForgetPassWordViewPanel)
                        mJsTimer.setDuration(time.toLong())
                        mJsTimer.setIsCountDown(true)
                        mJsTimer.startTimer()
                    } catch (ex: Exception) {
                        ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_network_connection_exception))
                    }
                }
                it.failure { f -> ToastView.toastInfo(mContext, f.msg) }
                it.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_network_connection_exception))
                }
            }
    }

    private fun onReset() {
        // Missing fields count as empty strings, so the checks below treat a null view like an
        // empty field.
        val code = mAuthCode?.getTextString() ?: ""
        val pass = mPassTv?.getTextString() ?: ""
        val confirmPass = mConfirmPassTv?.getTextString() ?: ""
        // Checks run in order and the first failure shows its toast and sends nothing: with code
        // 1234, password abc and confirmation abd, only the mismatch toast appears.
        if (code.isEmpty()) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_enter_verification_code_alert))
            return
        }
        if (pass.isEmpty()) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_enter_password_hint))
            return
        }
        if (confirmPass != pass) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_password_unequal_hint))
            return
        }
        // The confirmation is sent as verify next to the password.
        HttpHelper.newInstance().url("/forget")
            .addParam("user", mobileTv?.getTextString() ?: "")
            .addParam("code", code)
            .addParam("pass", pass)
            .addParam("verify", confirmPass)
            .addParam("sms_area", mCurrentCountryCode.code)
            .postString {
                // The response body is not read on success; the toast and closing the panel are
                // the whole result.
                it.successRaw {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_discern_reset_success))
                    removeFromParent()
                }
                it.failure { f -> ToastView.toastInfo(mContext, f.msg) }
                it.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_network_connection_exception))
                }
            }
    }

    override fun onTimer(counter: Long) {
        // The counter is formatted into the string resource as text, so each tick shows its
        // current number.
        btnGetAuthCode?.text = AppHolder16.getContext()
            .getString(R.string.app_16_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * At the end of the countdown the button takes taps again and shows the re-request label.
     */
    override fun onTheEnd() {
        btnGetAuthCode?.isClickable = true
        btnGetAuthCode?.setText(R.string.app_16_str_reget)
    }

    /**
     * Both removal paths stop the timer after the base class removes the panel.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        mJsTimer.stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mJsTimer.stopTimer()
    }

    /**
     * The form animates in over the previous panel through the shared discern animation.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        DiscernAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * Left empty because the exit animation runs in onRemove instead.
     */
    override fun exitAnim() {
    }

    override fun onRemove() {
        // The base class removal runs inside the callback handed to DiscernAnim.exitAnim, so it
        // happens only when that call invokes it.
        DiscernAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}
