/*
 * Shows a sign-up form panel that checks the agreement box, the account, the password and the
 * confirmation, then posts them to "/register" with the channel value from ChannelUtil. Clicks go
 * through onClick to registration, back navigation, or WebViewTinsUserDealPanel pages for the
 * policy and service terms. A successful response goes to onLogInUser, which saves the user,
 * reports analytics, fires the login callback and closes every panel. onRegister and its async
 * response share isLogin and mLoading to block overlapping requests and to track the loading
 * popup.
 */
package com.auth.app16.sdk.discern.view_panel

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.jin_equips.TinsApi
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.EditTextWithDelete
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.impl.LoadingPopupView
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback
import com.auth.app16.sdk.R
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil
import com.auth.app16.sdk.discern.DiscernAnim
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.install_referrer.ChannelUtil

class SignUpViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null

    private var mLoading: LoadingPopupView? = null
    private var mConfirmPassTv: EditTextWithDelete? = null

    private var mCheckbox: CheckBox? = null;

    private var isCheckBoxChecked: Boolean = false;
    private var onDealChange: ((Boolean) -> Unit)? = null
    /**
     * Stores the starting agreement state for initView to apply to the checkbox. It returns this
     * so it can be chained after the constructor, and it must run before initView reads the value.
     */
    fun onDealInit(isCheckBoxChecked: Boolean,onDealChange: ((Boolean) -> Unit)?):SignUpViewPanel{
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this;
    }
    override fun getLayoutId(): Int {
        return R.layout.app_16_register_account_v2_view_holder
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mCheckbox?.isChecked = this.isCheckBoxChecked
        mCheckbox?.setOnCheckedChangeListener { _, b -> onDealChange?.invoke(b) }
        // Each listed view that exists gets this panel as its click listener. The safe call skips
        // ids that are missing from the layout.
        listOf<Int>(
            R.id.cs_page_back,
            R.id.cs_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy
        ).forEach {
            mContentView?.findViewById<View>(it)?.apply {
                setOnClickListener(this@SignUpViewPanel)
            }
        }
    }


    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * The policy and service links pass through DebouncingUtils, so a fast double tap does not
     * stack two web panels. Back and register are not debounced here.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> removeFromParent()
            R.id.cs_login -> onRegister()
            R.id.btn_tip, R.id.tv_policy -> if (DebouncingUtils.isValid(v)) onPolicy()
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) onServer()
        }
    }


    /**
     * True while a /register request is in flight. The response callback clears it, so repeated
     * taps do not send duplicate requests.
     */
    private var isLogin = false
    private fun onRegister() {
        val account = mAccountTv?.getTextString() ?: ""
        val pass = mPassTv?.getTextString() ?: ""
        val confirmPass = mConfirmPassTv?.getTextString() ?: ""
        // Compared against false rather than negated, so a layout without the checkbox (null)
        // skips this check instead of blocking registration.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.app_16_tip), Toast.LENGTH_LONG)
                .show()
            return
        }
        // Only account and password are checked for emptiness. An empty confirmation is caught by
        // the equality check below: with pass "abc" and confirmPass "", the two differ and the
        // code returns.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pass)) {
            ToastView.toastInfo(
                mContext,
                AppHolder16.getContext()
                    .getString(R.string.app_16_str_name_or_password_not_null_hint)
            )
            return
        }
        if (confirmPass != pass) {
            ToastView.toastInfo(
                mContext,
                AppHolder16.getContext().getString(R.string.app_16_str_password_unequal_hint)
            )
            return
        }
        // Any earlier popup is dismissed before the reference is replaced. onDismiss sets mLoading
        // to null while it still holds that popup, so the later dismiss in the response does
        // nothing once the popup has closed, and a late callback of an earlier popup leaves the
        // new one.
        mLoading?.dismiss()
        mLoading = XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {

            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                if (mLoading === popupView) mLoading = null
            }
        }).asLoading()
        mLoading?.show()
        if (isLogin) return
        isLogin = true
        // The channel value arrives asynchronously and is sent as "inv". The request starts only
        // inside this callback.
        ChannelUtil.getChannel(mContext) {
            HttpHelper.newInstance()
                .url("/register")
                .addParam("user", account)
                .addParam("pass", pass)
                .addParam("verify", confirmPass)
                .addParam("inv", it)
                .post(deserializable = ClazzParse(AuthUser::class.java)) { resultCall ->
                    mLoading?.dismiss()
                    // Cleared before the result is handled, so success, failure and cancel all
                    // allow another attempt.
                    isLogin = false
                    resultCall.success {
                        onLogInUser(it)
                    }
                    resultCall.failure {
                        ToastView.toastInfo(AppHolder16.getContext(), it.msg)
                    }
                    // A cancelled call shows the generic network-connection message rather than a
                    // server message.
                    resultCall.cancel {
                        ToastView.toastInfo(
                            AppHolder16.getContext(),
                            AppHolder16.getContext().getString(R.string.app_16_str_network_connection_exception)
                        )
                    }
                }
        }
    }

    private fun onPolicy() {
        WebViewTinsUserDealPanel(mContext, mParentView)
            .setWebUrl(TinsApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        WebViewTinsUserDealPanel(mContext, mParentView)
            .setWebUrl(TinsApi.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * Only the success branch calls this. A null user is still saved and serialized into the
     * callback.
     */
    private fun onLogInUser(it: AuthUser?) {
        AuthInfo.saveLogInUser(it)
        ToastView.toastInfo(
            mContext,
            AppHolder16.getContext().getString(R.string.app_16_str_register_success)
        )
        // When isRegister is true, the user id (empty string if null) and a sign-up event are
        // reported. Otherwise the event is logged as a login.
        if (it?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(it.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(it))
        // Closes this panel and every other panel in the parent, which ends the auth flow.
        removeAllFromParent()
    }


    override fun enterInAnim(mPreView: ViewPanelView?) {
        DiscernAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * Left empty because the exit animation runs in onRemove, which delays super.onRemove until
     * DiscernAnim calls back.
     */
    override fun exitAnim() {

    }

    override fun onRemove() {
        DiscernAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}
