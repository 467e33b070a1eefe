/*
 * Runs a phone-number login panel. The user picks a country code, enters a number and requests an
 * SMS code from "/sms", and the code button is then locked behind a countdown. Next, the user
 * enters the code, and "/mobile" is posted with the sales channel. On success the user is saved,
 * analytics are reported, the user event gets the JSON, and the host Activity finishes. The
 * selected country code is shared by validation and both requests. The timer drives the code
 * button's label and is stopped whenever the panel leaves its parent.
 */
package com.auth.app16.sdk.discern.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.timer.EndTimerListener
import com.auth.app16.cores.utils.timer.ITimerListener
import com.auth.app16.cores.utils.timer.TimerDelegate
import com.auth.app16.cores.widgets.EditTextWithDelete
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.enums.PopupPosition
import com.auth.app16.libls.xpopup.impl.LoadingPopupView
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback
import com.auth.app16.sdk.R
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil
import com.auth.app16.sdk.browse.view_holder.JinWebViewViewPanelV2
import com.auth.app16.sdk.donate.DonatePanel
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.Helper
import com.auth.app16.sdk.utils.country_code.CountryCodePanelPop
import com.auth.app16.sdk.utils.install_referrer.ChannelUtil
import java.util.Locale
import org.json.JSONObject

/**
 * Serves as the click listener for its own buttons and as both listeners of its countdown timer,
 * so timer ticks land back in this panel.
 */
class MobileAuthViewPanel(context: Context,mParentView:ViewGroup) : AbsViewPanel(context,mParentView), View.OnClickListener,
    ITimerListener, EndTimerListener {

    /**
     * Checked just before login; only an explicit true lets login go ahead, so a null callback or
     * a false return both block it.
     */
    var onPolicyAgree :(()->Boolean)? = null
    private var btnGetAuthCode     : Button?    = null
    private var mobileTv        : EditTextWithDelete?    = null
    private var mAuthCode       : EditTextWithDelete?    = null
    private var verifyNext      : TextView?    = null
    private var tvCountryCode      : TextView?    = null
    private var mInputMobileFrame      : View?    = null

    /**
     * Its code is compared with the China locale country in checkMobile and sent as "sms_area" to
     * "/mobile". Its onCode is shown in tvCountryCode and sent as "sms_area" to "/sms".
     */
    private var mCurrentCountryCode = Helper.createCurrentCountryCode()

    /**
     * One timer instance is reused for every countdown; startTimer re-registers this panel as its
     * listener each time.
     */
    private var mJsTimer = TimerDelegate.newInstance()

    override fun initView() {
        mAuthCode = mContentView?.findViewById<EditTextWithDelete>(R.id.edt_mobile_reg_et)
        btnGetAuthCode = mContentView?.findViewById<Button>(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById<View>(R.id.mInputMobileFrame)

        tvCountryCode = mContentView?.findViewById<TextView>(R.id.tvCountryCode)
        tvCountryCode?.setText(mCurrentCountryCode.getOnCode())

        mobileTv = mContentView?.findViewById<EditTextWithDelete>(R.id.mobileTv)

        verifyNext  = mContentView?.findViewById<TextView>(R.id.txt_mobile_verify_next)
        // Selects the next button only when both the number and the code are non-empty; this is
        // only visual, because onClick validates again.
        mAuthCode?.setOnAfterTextChanged {
            val mobileText = mobileTv?.textString
            val codeText = mAuthCode?.textString
            val enable = mobileTv != null && mobileText != null && mobileText.isNotEmpty() && mAuthCode != null && codeText != null && codeText.isNotEmpty()
            verifyNext?.isSelected = enable
        }

        // Mirrors the code field's rule so that typing in either field refreshes the next button.
        mobileTv?.setOnAfterTextChanged {
            val mobileText = mobileTv?.textString
            val codeText = mAuthCode?.textString
            val enable = mobileTv != null && mobileText != null && mobileText.isNotEmpty() && mAuthCode != null && codeText != null && codeText.isNotEmpty()
            verifyNext?.isSelected = enable
        }

        intArrayOf(
            R.id.contact_sever ,
            R.id.txt_mobile_verify_next ,
            R.id.mCountryCode ,
            R.id.btn_mobile_reg_code
            ).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int = R.layout.app_16_mobile_v2_login_view_holder

    /**
     * Stops any running countdown and makes the code button clickable again before emptying both
     * inputs.
     */
    fun clear(){
        stopTimer()
        btnGetAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    /**
     * Centers the panel and stretches it to the parent's full width, keeping the other values from
     * the base class.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val mLayoutParams = super.layoutParams()
        mLayoutParams.gravity = Gravity.CENTER
        mLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        return mLayoutParams
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if(viewId == R.id.contact_sever){
            // Debounced so that rapid taps do not open several contact panels.
            if(!DebouncingUtils.isValid(v)){
                return
            }
            showContactSever()
        }else if(viewId == R.id.mCountryCode){
            showCountryCod(v)
        }else if(viewId == R.id.btn_mobile_reg_code){
            // A code is requested only after the number passes the country-specific check, which
            // shows its own toast on failure.
            if (!checkMobile()){
                return
            }
            onVerify()
        }else if(viewId == R.id.txt_mobile_verify_next){
            if(!checkMobile()){
                return
            }
            if(!checkMobile()){
                return
            }
            // The policy gate runs after number validation; the code itself is checked later in
            // onLogIn.
            if (onPolicyAgree?.invoke() != true){
                return
            }
            onLogIn()
        }
    }

    /**
     * Casts the context to Activity, so the panel must be hosted with an Activity context.
     */
    private fun showContactSever() = DonatePanel.entry(mContext as Activity)

    /**
     * For the China code the number must match the exact mobile regex, so "123" fails with a
     * toast. For any other code the only requirement is a non-empty number, so "123" passes.
     */
    private fun checkMobile():Boolean{
        val mobile = mobileTv?.textString ?: ""
        when(mCurrentCountryCode.locale){
            Locale.CHINA.country -> {
                val isExact = RegexUtils.isMobileExact(mobile)
                if (!isExact){
                    ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_illegal_phone_number_hint))
                }
                return isExact
            }
            else->{
                return if(mobile.isEmpty()){
                    ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_illegal_phone_number_hint_1))
                    false
                } else {
                    true
                }
            }
        }
    }

    /**
     * Only emptiness is checked; the format of the code is left to the server.
     */
    private fun checkAuthCode():Boolean{
        val code = mAuthCode?.textString ?: ""
        if (TextUtils.isEmpty(code)){
            ToastView.toastInfo(mContext, AppHolder16.getContext().getString(R.string.app_16_str_enter_verification_code_alert))
            return false
        }
        return true
    }

    /**
     * Holds the current loading popup; its dismiss callback sets it back to null (unless a newer
     * popup has taken its place), so a new one is built on the next attempt.
     */
    private var mLoading: LoadingPopupView? = null

    private fun onLogIn(){
        if(!checkAuthCode())return
        onRegister()
    }

    /**
     * True while a /mobile request is in flight: further calls to onRegister still show the loading
     * popup but return before any request is sent. The response clears it.
     */
    private var isLogin = false
    private fun onRegister(){
        val code = mAuthCode?.textString ?: ""
        val mobile = mobileTv?.textString ?: ""

        // Dismisses any earlier popup before replacing the reference, so only one loading view is
        // tracked.
        mLoading?.run { if (this != null) this.dismiss() }
        mLoading = XPopup.Builder(mContext).setPopupCallback(object :SimpleCallback(){
            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                if (mLoading === popupView) mLoading = null
            }
        }).asLoading()
        mLoading?.run { if (this != null) this.show() }

        if (isLogin){
            return
        }
        isLogin = true
        // Resolves the channel asynchronously and sends it as "inv"; the request is built only
        // inside this callback.
        ChannelUtil.getChannel(mContext){channel->
            HttpHelper.newInstance().url("/mobile")
                .addParam("user" ,mobile)
                .addParam("code" ,code)
                .addParam("sms_area" ,mCurrentCountryCode?.code.toString())
                .addParam("inv" , channel)
                .post(mContext, ClazzParse(AuthUser::class.java)){
                    mLoading?.dismiss()
                    isLogin = false
                    // Success hands the parsed AuthUser on; failure shows the server message;
                    // cancel shows a network-interruption hint.
                    it.success { r-> onLogInUser(r) }
                    it.failure { f->
                        ToastView.toastInfo(mContext, f.msg)
                    }
                    it.cancel {
                        ToastView.toastInfo(mContext, AppHolder16.getContext().getString(R.string.app_16_str_network_intgerruption_and_check__hint))
                    }
                }
        }
    }

    /**
     * A non-null registered user sets the analytics user id and logs a sign-in event; a null or
     * unregistered result logs inLogin instead. The user is then saved, sent as JSON to the user
     * event, and the Activity finishes.
     */
    private fun onLogInUser(it :AuthUser?){
        if(it != null && it.isRegister) {
            AnalyticsEventUtil.getInstance().userId(it.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        }else{
            AnalyticsEventUtil.getInstance().inLogin()
        }
        AuthInfo.saveLogInUser(it)
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(it))
        (mContext as Activity).finish()
    }

    /**
     * Builds a web panel with the given title and URL and adds it over this panel's content view.
     */
    private fun onWeb(title: String, url:String)=JinWebViewViewPanelV2(mContext ,mParentView).setWebUrl(url).setTitleTxt(title).addToParent(mContentView)

    /**
     * Posts the number with type "login" and takes the raw response string. Any exception while
     * parsing it becomes a connection-error toast.
     */
    private fun onVerify() {
        val mobile = mobileTv?.textString ?: ""
        HttpHelper.newInstance().url("/sms")
            .addParam("user" ,mobile)
            .addParam("type" ,"login")
            .addParam("sms_area" ,mCurrentCountryCode?.getOnCode())
            .postString {
                it.successRaw {it1->
                    try {
                        onVerifyPars(it1)
                    }catch (ex:Exception){
                        ex.printStackTrace()
                        ToastView.toastInfo(mContext, AppHolder16.getContext().getString(R.string.app_16_str_network_connection_exception))
                    }
                }
                it.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                it.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_network_connection_exception))
                }
            }
    }

    /**
     * Locks the code button and reads "time" from the response, falling back to a resource
     * integer. For example, {"time":60} yields 60 and {} yields the resource value. Text that is
     * not valid JSON throws here and is caught in onVerify.
     */
    private fun onVerifyPars(jo :String){
        btnGetAuthCode?.isClickable = false
        val time = JSONObject(jo).optInt("time", AppHolder16.getContext().resources.getInteger(R.integer.app_16_jn_waiting_time)).toLong()
        startTimer(time)
    }

    /**
     * Sets both listeners and count-down mode before starting, so ticks reach onTimer and the
     * finish reaches onTheEnd.
     */
    private fun startTimer(time :Long){
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer(){
        mJsTimer.stopTimer()
    }

    /**
     * Sizes the country picker to the input frame's width and anchors it at twice the frame's
     * height; for example, a 48-pixel frame gives 96. The chosen entry updates both the label and
     * mCurrentCountryCode.
     */
    private fun showCountryCod(v: View?){
        CountryCodePanelPop(mContext).apply {
            w = mInputMobileFrame?.width ?: 0
            mCurrentCountryCode = this@MobileAuthViewPanel.mCurrentCountryCode
            anchorHeight = (mInputMobileFrame?.height ?: 0) * 2
            callback = {
                tvCountryCode?.setText(it.getOnCode())
                this@MobileAuthViewPanel.mCurrentCountryCode = it
            }
        }.let {
            XPopup.Builder(mContext)
                .hasShadowBg(false)
                .hasBlurBg(false)
                .hasStatusBarShadow(true)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .popupPosition(PopupPosition.Right)
                .asCustom(it)
                .show()
        }
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Stops the countdown after detaching so that ticks no longer update a removed button.
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // Same as removeFromParent: stops the countdown so that a removed panel receives no
        // further ticks.
        stopTimer()
    }

    /**
     * Shows the panel at once with no entry animation.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun onTimer(counter: Long) {
        // Writes the remaining count into the code button's text on each tick.
        btnGetAuthCode?.setText(AppHolder16.getContext().getString(R.string.app_16_str_reget_verification_code_count_down ,counter.toString()))
    }

    override fun onTheEnd() {
        // Re-enables the code button and restores its "get again" label once the countdown
        // finishes.
        btnGetAuthCode?.isClickable = true
        btnGetAuthCode?.setText(R.string.app_16_str_reget)
    }
}
