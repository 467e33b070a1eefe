/*
 * Shows a dialog that binds a phone number to the account: the user picks a country code, requests
 * an SMS code, then submits the number with that code. Taps on the code button pass through
 * checkMobile and then onVerify, which posts to /sms. A good reply goes to onVerifyPars, which
 * starts the shared countdown timer; onTimer and onTheEnd then drive the code button's label and
 * clickability. The bind button posts to /bind and, on success, reports true through isBindOver
 * and dismisses. onDismiss always stops the timer and reports false, so a successful bind delivers
 * true and then false.
 */
package com.auth.app16.sdk.donate.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.hideSysUI
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.timer.EndTimerListener
import com.auth.app16.cores.utils.timer.ITimerListener
import com.auth.app16.cores.utils.timer.TimerDelegate
import com.auth.app16.cores.widgets.EditTextWithDelete
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.enums.PopupPosition
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.Helper
import com.auth.app16.sdk.utils.country_code.CountryCodePanelPop
import com.auth.app16.sdk.utils.country_code.CountryCoding

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Description : 绑定手机
 */
class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {
    private var mCountryCode: TextView? = null

    private var mobileBanding: Button? = null

    private var mobileTvInputFrame: View? = null
    /**
     * Starts from Helper.createCurrentCountryCode and is replaced from the country panel callback;
     * its onCode is shown in the label, and its code is both sent as sms_area and compared in
     * checkMobile.
     */
    private var mCurrentCountryCode: CountryCoding = Helper.createCurrentCountryCode() //国家语言码
    private var mobileTvInput: EditTextWithDelete? = null
    private var mAuthCodeInput: EditTextWithDelete? = null
    private var mAuthCode: TextView? = null
    /**
     * Holds the type field from the last successful SMS reply.
     */
    private var mType: String = ""
    /**
     * One timer instance is reused for every countdown; its listeners and duration are set again
     * on each start.
     */
    private var mJsTimer = TimerDelegate.newInstance() //验证码计数
    /**
     * Receives true after a successful bind and false from every dismissal.
     */
    var isBindOver: ((Boolean) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog);
    }

    override fun onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so the theme is applied here; the safe call skips
        // it when there is no dialog.
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.app_16_account_band_with_mobile_pop, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobileBanding = view.findViewById(R.id.btn_mobile_banding)

        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)

        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)

        mobileTvInput = view.findViewById(R.id.mobileTv)

        // Tapping mZone dismisses, which runs onDismiss and reports false to isBindOver.
        view.findViewById<View?>(R.id.mZone)?.setOnClickListener {
            dismiss()
        }
        mCountryCode?.text = mCurrentCountryCode.getOnCode()
        mCountryCode?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                showCountryCod()
            }
        }
        // The number is validated before any /sms request, so an invalid number never starts a
        // countdown.
        mAuthCode?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                if (checkMobile()) {
                    onVerify()
                }
            }
        }
        mobileBanding?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onBanding()
            }
        }

        // The bind button is enabled only while both fields are non-empty, and both watchers
        // repeat the same check so either edit updates it. For example, a number with an empty
        // code leaves it disabled.
        mobileTvInput?.editor?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.textString ?: ""
            val code = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
        }
        mAuthCodeInput?.editor?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.textString ?: ""
            val code = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
        }
    }

    private fun onBanding() {
        val mobile = mobileTvInput?.textString ?: ""
        val code = mAuthCodeInput?.textString ?: ""
        // Only the number and the code are posted; the country code reaches the server only
        // through the earlier /sms request.
        HttpHelper.postString(
            HttpHelper
                .newInstance()
                .url("/bind")
                .addParam("user", mobile)
                .addParam("code", code),
            null, false
        ) {
            successRaw {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_str_binding_success_hint)
                )
                // The callback fires before dismiss(), so listeners see true first.
                isBindOver?.invoke(true)
                dismiss()
            }

            failure {
                ToastView.toastInfo(AppHolder16.getContext(), it.msg)
            }

            cancel {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_str_network_connection_exception)
                )
            }
        }
    }

    private fun onVerify() {
        val mobile = mobileTvInput?.textString ?: ""
        HttpHelper.postString(
            HttpHelper
                .newInstance()
                .url("/sms")
                .addParam("user", mobile)
                .addParam("type", "bind")
                .addParam("sms_area", mCurrentCountryCode.code),
            null, false
        ) {
            // A malformed reply makes onVerifyPars throw, and the catch shows the network error
            // toast. No timer starts then, so the code button stays clickable.
            successRaw {
                try {
                    onVerifyPars(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastView.toastInfo(
                        AppHolder16.getContext(),
                        AppHolder16.getContext().getString(R.string.app_16_str_network_connection_exception)
                    )
                }
            }

            failure {
                ToastView.toastInfo(AppHolder16.getContext(), it.msg)
            }

            cancel {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_str_network_connection_exception)
                )
            }
        }
    }

    @Throws(JSONException::class)
    private fun onVerifyPars(response: String) {
        val jsonObject = JSONObject(response)
        // The code button is locked for the length of the countdown, and bind is made clickable;
        // onTheEnd reverses both.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        // optInt yields 0 when "time" is absent, and that value becomes the countdown duration
        // as-is.
        val initAccessTimer = jsonObject.optInt("time").toLong()
        mType = jsonObject.optString("type")
        startTimer(initAccessTimer)
    }

    private fun startTimer(initAccessTimer: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.duration = initAccessTimer
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }


    /**
     * Each tick rewrites the code button text with the remaining count.
     */
    override fun onTimer(counter: Long) {
        mAuthCode?.text = AppHolder16.getContext()
            .getString(R.string.app_16_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * isClickable is separate from the isEnabled flag set by the text watchers, so after the
     * countdown the bind button can look enabled but ignore taps.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.app_16_str_reget)
    }

    private fun checkMobile(): Boolean {
        val userName = mobileTvInput?.textString ?: ""
        // Locale.CHINA.country is "CN". Only that region gets the exact mobile regex; for example,
        // a "US" code accepts any non-empty input.
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            val isMobileExact = RegexUtils.isMobileExact(userName)
            if (!isMobileExact) {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_str_illegal_phone_number_hint)
                )
            }
            return isMobileExact
        } else {
            if (userName.isEmpty()) {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext()
                        .getString(R.string.app_16_str_illegal_phone_number_hint_1)
                )
                return false
            }
            return true
        }
    }

    /**
     * 加载国家语言码
     */
    private fun showCountryCod() {
        val codePanel = CountryCodePanelPop(requireContext())
        // The width is 0 if the input frame has not been laid out yet.
        codePanel.w = mobileTvInputFrame?.width ?: 0
        codePanel.mCurrentCountryCode = mCurrentCountryCode
        // Updating both the label and mCurrentCountryCode makes the next /sms request and
        // checkMobile use the new region.
        codePanel.callback = { it: CountryCoding ->
            mCountryCode?.text = it.getOnCode()
            mCurrentCountryCode = it
        }
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(codePanel)
            .show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // requireActivity throws when the fragment is no longer attached, so the catch keeps
        // dismissal from crashing.
        try {
            requireActivity().hideSysUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stopping here keeps further ticks from writing to views after the dialog closes.
        stopTimer()
        isBindOver?.invoke(false)
    }

    companion object {
        /**
         * The arguments bundle is empty, and nothing in this class reads it.
         */
        fun newInstance(): AccountBandWithMobileDialog {
            val args = Bundle()
            val dialog = AccountBandWithMobileDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
