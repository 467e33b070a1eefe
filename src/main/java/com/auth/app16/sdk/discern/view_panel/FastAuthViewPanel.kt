/*
 * Shows a full-screen quick-login panel in which a checkbox must be ticked before a guest login
 * request is sent. The checkbox reads its state from the hosting context and writes changes back
 * to it, so the state is refreshed whenever the panel is viewed again. onClick sends each tap to
 * one of several actions: closing the panel, opening the terms or privacy pages, showing the
 * policy panel, or touristLogin. touristLogin gets the install channel and posts it. On success,
 * onLogInUser records analytics, saves the user, notifies the app and finishes the hosting
 * Activity.
 */
package com.auth.app16.sdk.discern.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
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
import com.auth.app16.sdk.browse.WebViewKPanel
import com.auth.app16.sdk.discern.DiscernAnim
import com.auth.app16.sdk.discern.DiscernEventAgent
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.install_referrer.ChannelUtil

class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mCheckBox: CheckBox? = null
    private var mLoading: LoadingPopupView? = null
    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        // The cast needs the hosting context to implement DiscernEventAgent; any other context
        // throws ClassCastException here.
        mCheckBox?.isChecked = (mContext as DiscernEventAgent).userIdeAgree()
        mCheckBox?.setOnCheckedChangeListener { _, b -> (mContext as DiscernEventAgent).setUserIdeAgree(b) }
        // One listener handles all of these buttons, and an id missing from the layout is skipped
        // by the safe call.
        intArrayOf(R.id.btn_dialog_s,
                R.id.btn_mobile_reg_clause,
                R.id.btn_mobile_reg_policy,
                R.id.btn_dialog,
                R.id.btn_tip,
                R.id.play_page_back).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun onReViews() {
        super.onReViews()
        // Reads the shared agreement flag again each time the panel returns to view.
        mCheckBox?.isChecked = (mContext as DiscernEventAgent).userIdeAgree()
    }

    override fun getLayoutId(): Int = R.layout.app_16_fast_login_dialog

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.play_page_back || id == R.id.btn_dialog) {
            removeFromParent()
        } else if (id == R.id.btn_dialog_s) {
            // Only an explicitly unticked box blocks the login; a null checkbox reference lets the
            // request go ahead.
            if (mCheckBox?.isChecked == false) {
                Toast.makeText(AppHolder16.getContext(),
                        AppHolder16.getContext().resources.getString(R.string.app_16_tip), Toast.LENGTH_LONG).show()
                return
            }
            touristLogin()
        } else if (id == R.id.btn_tip) {
            // Debouncing drops rapid repeated taps, so a burst of taps adds only one policy panel.
            if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
        } else if (id == R.id.btn_mobile_reg_clause) {
            WebViewKPanel.entry(
                    mContext,
                    AppHolder16.getContext().getString(R.string.app_16_str_service_terms),
                    url = TinsApi.serviceIdeal())
        } else if (id == R.id.btn_mobile_reg_policy) {
            WebViewKPanel.entry(mContext,
                    AppHolder16.getContext().getString(R.string.app_16_str_privacy_policy),
                    url = TinsApi.registerProtocol())
        }
    }

    private fun onPolicy() {
        WebViewTinsUserDealPanel(mContext, mParentView)
                .setWebUrl(TinsApi.policyIdeal())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    /**
     * True while a guest login request is pending, so further taps send no second request. It is
     * cleared when any reply arrives.
     */
    private var isLogin = false
    private fun touristLogin() {
        // Any earlier loading popup is dismissed first. A popup's dismiss callback sets mLoading
        // to null only while mLoading still holds that popup, so the field does not keep pointing
        // at a popup that has closed, and a late callback of an earlier popup leaves the new one.
        mLoading?.dismiss()
        mLoading = XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        if (mLoading === popupView) mLoading = null
                    }
                }).asLoading()
        mLoading?.show()
        // The loading popup is shown even while a request is already pending; the reply handler
        // dismisses whichever popup mLoading holds at that time.
        if (isLogin) {
            return
        }
        isLogin = true
        ChannelUtil.getChannel(mContext) { channel ->
            HttpHelper.newInstance()
                    .url("/tourist")
                    .addParam("inv", channel)
                    .post(deserializable = ClazzParse(AuthUser::class.java)) { res ->
                mLoading?.dismiss()
                isLogin = false
                res.success {
                    onLogInUser(it)
                }
                res.failure {
                    ToastView.toastInfo(AppHolder16.getContext(),
                            it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(AppHolder16.getContext(), AppHolder16.getContext()
                            .getString(R.string.app_16_str_network_connection_exception))
                }
            }
        }
    }

    private fun onLogInUser(response: AuthUser?) {
        // A registered user is tagged with its userid (empty if null) and logged as a sign-in.
        // Anyone else, including a null response, is logged through inLogin.
        if (response?.isRegister == true) {
            AnalyticsEventUtil.instance.userId(response.userid ?: "")
            AnalyticsEventUtil.instance.gameSigIn()
        } else {
            AnalyticsEventUtil.instance.inLogin()
        }
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_login_success_hint))
        // The app's login callback receives the user as JSON. The hosting context is then cast to
        // Activity and finished.
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        DiscernAnim.enterInAnim(mPreView, mContentView)
    }

    override fun onRemove() {
        // super.onRemove runs only when the exit animation calls back, so the view is removed
        // after the animation ends.
        DiscernAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    /**
     * Left empty because onRemove runs the exit animation.
     */
    override fun exitAnim() {}
}
