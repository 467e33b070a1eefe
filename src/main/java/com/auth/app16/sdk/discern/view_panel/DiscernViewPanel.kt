/*
 * Builds the main login screen: a checkbox for agreeing to the terms, a radio group that switches
 * a ViewSwitcher between a mobile form and an account form, and icons for third-party sign-in. The
 * checkbox state is read from and saved back to the host context, which must implement
 * DiscernEventAgent, and the sub-panels call back into this panel to check it. Every social
 * sign-in passes through onBeforeLogin, then an SDK manager, then onSuccessData, which posts to
 * the server; onLogInUser then saves the user, reports analytics and finishes the host Activity.
 * Child panels such as sign-up, forgot-password and web views are stacked on top through
 * addToParent.
 */
package com.auth.app16.sdk.discern.view_panel

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher

import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.jin_equips.TinsApi
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback
import com.auth.app16.sdk.R
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil
import com.auth.app16.sdk.browse.view_holder.JinWebViewViewPanelV2
import com.auth.app16.sdk.discern.DiscernAnim
import com.auth.app16.sdk.discern.DiscernEventAgent
import com.auth.app16.sdk.discern.DiscernTipDialog
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.HttpImpl
import com.auth.app16.sdk.utils.HttpRequestFrame
import com.auth.app16.sdk.utils.install_referrer.ChannelUtil
import com.auth.app16.sdk.utils.third_auth.FaceBookSdkManager
import com.auth.app16.sdk.utils.third_auth.GoogleSdkManager
import com.auth.app16.sdk.utils.third_auth.LineSdkManager
import com.auth.app16.sdk.utils.third_auth.SevenPlayTwitterManager
import com.auth.app16.sdk.utils.third_auth.TiktokManager

import java.util.ArrayList

class DiscernViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var mCheckbox: CheckBox? = null

    private var mLoginFl: FrameLayout? = null
    /**
     * Shows the loading state during the third-party login request and reports whether one is
     * already running, so onSuccessData can drop a second request.
     */
    private var mLoading: HttpRequestFrame? = null

    private var mSignInResult: ActivityResultLauncher<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.app_16_login
    }

    override fun initView() {

        mLoading = mContentView?.findViewById(R.id.mLoading)

        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)

        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)

        // Seeds the checkbox from the stored agreement; the cast throws if the host context does
        // not implement DiscernEventAgent.
        mCheckbox?.isChecked = (mContext as DiscernEventAgent).userIdeAgree()

        // Every change, including ones made in code by onRegister and onReViews, is written back
        // to the agent, so the stored value follows the box.
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as DiscernEventAgent).setUserIdeAgree(isChecked)
        }

        initListener()

        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileAuthViewPanel(mContext, it)
            // The mobile form asks this panel before it goes on: it gets the checkbox state and a
            // toast is shown when it is false. A missing checkbox counts as not agreed here.
            mMobileLogin?.onPolicyAgree = {
                val b = mCheckbox?.isChecked == true
                if (!b) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_tip))
                }
                b
            }
            mMobileLogin?.addToParent(this)
        }


        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountLoginViewPanel(mContext, it)
            mAccount?.addToParent(this)
            mAccount?.onPolicyAgree = {
                val b = mCheckbox?.isChecked == true
                if (!b) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_tip))
                }
                b
            }
            mAccount?.registerAction = {
                onRegister()
            }
            mAccount?.forgetAction = {
                onForget()
            }
        }


        // Syncs the ViewSwitcher to the checked radio button before the listener is attached, so
        // this first sync does not clear either form.
        showLayer()
        mLogin?.let {
            it.setOnCheckedChangeListener(this)
        }

    }

    override fun onReViews() {
        super.onReViews()
        // Reloads the agreement when the panel comes back into view, since a panel shown on top
        // may have changed the stored value.
        mCheckbox?.isChecked = (mContext as DiscernEventAgent).userIdeAgree()
    }


    private fun onForget() {
        ForgetPassWordViewPanel(context = mContext, mParentView = mParentView).addToParent(mContentView)
    }

    private fun onRegister() {
        // The sign-up panel receives the current agreement, and its callback writes its own choice
        // back to the checkbox, which in turn saves it through the listener above.
        val panel = SignUpViewPanel(context = mContext, mParentView = mParentView)
        val agree = mCheckbox?.isChecked == true
        panel.onDealInit(agree) {
            mCheckbox?.isChecked = it
        }.addToParent(mContentView)
    }


    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Clears both forms so that input typed on the previous tab is not left there after a
        // switch.
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    private var mAccount: AccountLoginViewPanel? = null

    private var mViewSwitcher: ViewSwitcher? = null
    /**
     * Index of the child that the ViewSwitcher is believed to display; showLayer keeps it in step.
     */
    private var showIndex: Int = 0
    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mLogin: RadioGroup? = null

    private fun showLayer() {

        // Takes the index of the first checked RadioButton among all children of the group,
        // counting any other views too, and moves the switcher only by the difference. With no
        // button checked the index stays 0.
        mLogin?.let {
            val count = it.childCount
            var checkedIndex = 0
            for (i in 0 until count) {
                val button = it.getChildAt(i)
                if (button is RadioButton) {
                    if (button.isChecked) {
                        checkedIndex = i
                        break
                    }
                }
            }

            // Example: showIndex 0 and the button at index 1 checked gives 1, so showNext runs; a
            // difference of 2 or more sets displayedChild directly; 0 does nothing.
            when (checkedIndex - showIndex) {
                1 -> {
                    mViewSwitcher?.showNext()
                }

                -1 -> {
                    mViewSwitcher?.showPrevious()
                }

                0 -> {

                }

                else -> {
                    mViewSwitcher?.displayedChild = checkedIndex
                }
            }

            showIndex = checkedIndex
        }

    }


    private fun initListener() {
        // When the configurator's tourist flag is not true, the quick-login entry is hidden below.
        val fastAuthEnable = AppHolder16.getConfigurator().getGameConfig()?.isTourist() == true
        val ids = intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon
        )

        // Every listed view gets this panel as its click listener, and then visibility rules run
        // in order: on the Google channel Twitter and TikTok are hidden, without tourist mode the
        // quick-login entry is hidden, and the Facebook and Line icons depend only on whether
        // their SDKs are enabled, whatever was set before.
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.let {
                it.setOnClickListener(this)
                //过滤
                if (HttpImpl.getInstance().isGoogleChanel()) {
                    if (googleChannelHiddenIds().contains(id)) {
                        it.visibility = View.GONE
                    }
                }

                if (!fastAuthEnable) {
                    if (noTouristHiddenIds().contains(id)) {
                        it.visibility = View.GONE
                    }
                }

                if (id == R.id.facebook_icon) {
                    it.visibility = if (FaceBookSdkManager.getInstance().isEnabled()) View.VISIBLE else View.GONE
                }

                if (id == R.id.line_icon) {
                    it.visibility = if (LineSdkManager.getInstance().isEnabled()) View.VISIBLE else View.GONE
                }

            }
        }
    }

    /**
     * Views hidden when tourist mode is off.
     */
    private fun noTouristHiddenIds(): ArrayList<Int> {
        return arrayListOf(R.id.tv_other_login)
    }


    /**
     * Views hidden on the Google channel.
     */
    private fun googleChannelHiddenIds(): ArrayList<Int> {
        return arrayListOf(R.id.twitter_icon, R.id.tiktok_icon)
    }


    /**
     * Makes the panel fill its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_other_login -> {
                // Quick login passes checkPolicy = true, which skips the checkbox check in
                // onBeforeLogin but still runs the first-launch dialog.
                onBeforeLogin(checkPolicy = true) { showFastLoginDialog() }
            }

            R.id.btn_tip -> {
                // Debouncing keeps a quick double tap from stacking two web panels; btn_tip and
                // tv_policy open the same policy page.
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }

            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.google_icon -> {
                // Social icons pass checkPolicy = false, so an unchecked box stops them with a
                // toast before any dialog or SDK call.
                onBeforeLogin(checkPolicy = false, { onSignByGoogle(v.id) })
            }

            R.id.facebook_icon -> {
                onBeforeLogin(checkPolicy = false, { onFacebookLogIn() })
            }

            R.id.twitter_icon -> {
                onBeforeLogin(checkPolicy = false, { onTwitterLogIn() })
            }

            R.id.line_icon -> {
                onBeforeLogin(checkPolicy = false, { onLineLogIn() })
            }

            R.id.tiktok_icon -> {
                onBeforeLogin(checkPolicy = false, { enterTiktok() })
            }
        }
    }




    private fun onTwitterLogIn() {
        // Checks again in the handler, because onBeforeLogin may call this later, after the
        // first-launch dialog is dismissed. A null checkbox is not blocked here.
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_tip))
            return
        }

        // The Activity cast requires the host context to be an Activity; the result goes on to the
        // shared server login.
        SevenPlayTwitterManager.getInstance().logIn(
            mContext as Activity,
            object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) {
                    onSuccessData(mAuthData)
                }
            })
    }

    private fun enterTiktok() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_tip))
            return
        }

        TiktokManager.getInstance().logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
            override fun onAccessToken(authData: AuthData) {
                onSuccessData(authData)
            }
        })
    }

    private fun onPolicy() {
        // The policy address comes from TinsApi, and the page is titled with the app name.
        WebViewTinsUserDealPanel(mContext, mParentView).setWebUrl(TinsApi.policyIdeal()).setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        JinWebViewViewPanelV2(mContext, mParentView).setWebUrl(TinsApi.serviceIdeal()).setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onLineLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_tip))
            return
        }

        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Both removal paths release the result launcher and null the field, so a second call does
     * nothing.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    private fun onUnRegisterForSignInResult() {
        mSignInResult?.unregister()
        mSignInResult = null
    }

    private fun onFacebookLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_tip))
            return
        }

        // The Facebook manager registers for the result against the context and sends the auth
        // data back on success.
        FaceBookSdkManager.getInstance().resultRegister(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSignByGoogle(viewId: Int) {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_tip))
            return
        }

        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSuccessData(authData: AuthData) {
        // Drops the call while a request is already running, so repeated SDK callbacks cannot send
        // duplicate logins.
        if (mLoading?.isHttpsRequest() == true) {
            return
        }

        mLoading?.showLoading()
        // The channel is fetched asynchronously and sent as "inv", together with the provider's
        // open ID, provider type and nickname.
        ChannelUtil.getChannel(mContext)  {
                HttpHelper.newInstance()
                    .url("/loginthird")
                    .addParam("inv", it)
                    .addParam("openid_login_type", authData.mOpenID)
                    .addParam("login_type", authData.mType)
                    .addParam("nickname", authData.mNickName)
                    .post(deserializable = ClazzParse(AuthUser::class.java)) {
                    // Loading is hidden before the outcome is handled, so it ends on success,
                    // failure and cancel alike.
                    mLoading?.showContent()

                    success(it) {
                        // Stamps the provider type on the returned user before it is saved.
                        it.setMLogInType(authData.mType)
                        onLogInUser(it)
                    }
                    failure(it) {
                        ToastView.toastInfo(
                            AppHolder16.getContext(), it.msg
                        )
                    }
                    // A cancelled request is reported as a network connection problem and not with
                    // a server message.
                    cancel(it) {
                        ToastView.toastInfo(
                            AppHolder16.getContext(),
                            AppHolder16.getContext()
                                .getString(R.string.app_16_str_network_connection_exception)
                        )
                    }
                }

        }

    }

    /**
     * Runs callback only after the checkbox check and the first-launch dialog allow it. With
     * checkPolicy true the checkbox is not checked.
     */
    private fun onBeforeLogin(checkPolicy: Boolean = false, callback: (() -> Unit)?) {

        if (mCheckbox?.isChecked == false && !checkPolicy) {
            ToastView.toastInfo(
                AppHolder16.getContext(),
                AppHolder16.getContext().resources.getString(R.string.app_16_tip)
            )
            return
        }

        // On first launch the callback is delayed until the tip dialog closes, and it runs only if
        // the user agreed there; agreeing clears the first-launch flag, so the dialog is not shown
        // again. Dismissing without agreeing leaves the flag set and skips the login.
        if (AppHolder16.getConfigurator().isFirstLaunched()) {
            val dialog = DiscernTipDialog(mContext)
            XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    if (dialog.isAgree) {
                        AppHolder16.getConfigurator().firstLaunched(false)
                        callback?.invoke()
                    }
                }
            }).hasBlurBg(true).asCustom(dialog).show()
        } else {
            callback?.invoke()
        }
    }


    private fun showFastLoginDialog() {
        FastAuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onLogInUser(response: AuthUser?) {
        // Saves the user first, so the data is stored before the callback and before the Activity
        // finishes.
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_login_success_hint))
        mLoginFl?.visibility = View.GONE

        // A new registration records the user ID, or an empty string if there is none, and a
        // sign-up event; an existing account records only a login event.
        if (response?.isRegister() == true) {
            AnalyticsEventUtil.Companion.instance.userId(response.userid ?: "")
            AnalyticsEventUtil.Companion.instance.gameSigIn()
        } else {
            AnalyticsEventUtil.Companion.instance.inLogin()
        }

        // Hands the whole user, serialized to JSON, to the host's login callback before the screen
        // closes.
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(response))

        (mContext as Activity).finish()
    }


    override fun enterInAnim(mPreView: ViewPanelView?) {
        DiscernAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * No exit animation runs here; onRemove plays it instead.
     */
    override fun exitAnim() {

    }


    override fun onRemove() {
        // Removal is delayed until the exit animation completes, so the view stays attached while
        // it animates.
        DiscernAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}
