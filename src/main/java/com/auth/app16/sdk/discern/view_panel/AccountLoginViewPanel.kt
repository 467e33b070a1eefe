/*
 * Shows an account-and-password login form and sends its contents to the server. initView finds
 * the fields and may prefill the account. It also wires text listeners that toggle btnLogin's
 * selected state, and routes the four clickable views to onClick. A login click validates the
 * fields with toasts, asks onPolicyAgree, and posts to /login. Success is handed to onLogInUser,
 * which stores the user, reports it and closes the host Activity. Register and forget are
 * delegated to the host's callbacks, and contact opens DonatePanel.
 */
package com.auth.app16.sdk.discern.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.EditTextWithDelete
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil
import com.auth.app16.sdk.discern.DiscernEventAgent
import com.auth.app16.sdk.donate.DonatePanel
import com.auth.app16.sdk.ovum.AppHolder16

class AccountLoginViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener {

    private var loginAccount: EditTextWithDelete? = null

    private var loginPass: EditTextWithDelete? = null

    private var btnLogin: TextView? = null

    /**
     * Consulted before each login request: an explicit false cancels it, while leaving it null
     * lets login proceed.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * The register and forget links only invoke these callbacks, so clicks do nothing while they
     * are unset.
     */
    var registerAction: (() -> Unit)? = null

    var forgetAction: (() -> Unit)? = null

    override fun initView() {
        btnLogin = mContentView?.findViewById<TextView>(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)

        // When the host context is a DiscernEventAgent whose isAuthLogin() is true, the account
        // field is prefilled with the first saved account's user, or with empty text if that user
        // is null.
        if (mContext is DiscernEventAgent) (mContext as DiscernEventAgent)

            .takeIf { it.isAuthLogin() == true }
            ?.run {
                val accountList: List<AuthUser> = AuthInfo.getAccountList()!!
                if (accountList.isNotEmpty()) loginAccount?.setText(accountList[0].user ?: "")
            }

        // Each edit recomputes the state without toasts, so btnLogin is selected only while both
        // fields hold text.
        loginAccount?.setOnAfterTextChanged { btnLogin?.isSelected = check(false) }
        loginPass?.setOnAfterTextChanged { btnLogin?.isSelected = check(false) }

        intArrayOf(
            R.id.contact_sever,
            R.id.ll_forget,
            R.id.ll_register,
            R.id.btn_login
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int = R.layout.app_16_account_v2_login_view_holder

    /**
     * Entry only makes the content visible; mPreView is not used.
     */
    override fun enterInAnim(mPreView: ViewPanelView) {
        mContentView?.visibility = View.VISIBLE

    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base params but centers the panel and stretches it to full width.
        return super.layoutParams().apply {

            gravity = Gravity.CENTER

            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.contact_sever -> {

                // Contact opens the donate panel only when DebouncingUtils.isValid accepts the
                // click.
                if (DebouncingUtils.isValid(v)) showContactSever()

            }

            R.id.ll_forget -> forgetAction?.invoke()

            R.id.ll_register -> registerAction?.invoke()

            R.id.btn_login -> {

                // Validation with toasts runs before the debounce check. An empty field shows its
                // hint and sends no request.
                if (check(true) && DebouncingUtils.isValid(v)) onLogin()

            }

        }
    }

    private fun showContactSever() {
        DonatePanel.entry(mContext as Activity)

    }

    /**
     * With showToast false it only reports whether both fields are non-empty. With true it checks
     * the account and then the password, and toasts the first one that is missing. Example:
     * account "a" and an empty password return false with the password hint.
     */
    private fun check(showToast: Boolean): Boolean {


        if (!showToast) return loginPass?.getTextString()?.length ?: 0 > 0
                && loginAccount?.getTextString()?.length ?: 0 > 0


        val account = loginAccount?.getTextString() ?: ""
        if (account.isEmpty()) {
            ToastView.toastInfo(mContext, AppHolder16.getContext().getString(R.string.app_16_str_enter_user_name_hint))
            return false
        }


        val pass = loginPass?.getTextString() ?: ""
        if (pass.isEmpty()) {
            ToastView.toastInfo(mContext, AppHolder16.getContext().getString(R.string.app_16_str_enter_password_hint))
            return false
        }

        return true
    }

    private fun onLogin() {
        if (onPolicyAgree != null
            && onPolicyAgree?.invoke() == false
        ) return

        val account = loginAccount?.getTextString() ?: ""


        val pass = loginPass?.getTextString() ?: ""

        //登录
        HttpHelper.newInstance()
            .url("/login")
            .addParam("user", account)
            .addParam("pass", pass)
            .post(
                mContext,
                ClazzParse(AuthUser::class.java)
            ) { res ->
                res.success {

                    onLogInUser(it)

                }
                res.failure {
                    // Shows the failure's msg as given.
                    ToastView.toastInfo(mContext, it.msg)
                }
                res.cancel {
                    // A cancelled request is reported as a network interruption.
                    ToastView.toastInfo(
                        mContext,
                        AppHolder16.getContext()
                            .getString(R.string.app_16_str_network_intgerruption_and_check__hint)
                    )
                }
            }

    }

    /**
     * Saves the user and passes its Gson JSON to the user event callback. A user with isRegister
     * set logs its userid (empty if null) and a sign-in event; anyone else, including null, logs a
     * login event. It then finishes the host, so mContext must be an Activity.
     */
    private fun onLogInUser(it: AuthUser?) {
        AuthInfo.saveLogInUser(it)

        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(it))

        if (it != null && it.isRegister) {
            AnalyticsEventUtil.instance.userId(it.userid ?: "")
            AnalyticsEventUtil.instance.gameSigIn()
        } else {
            AnalyticsEventUtil.instance.inLogin()
        }

        (mContext as Activity).finish()
    }

}
