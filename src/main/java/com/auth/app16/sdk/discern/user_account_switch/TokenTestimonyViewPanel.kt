/*
 * A full-screen quick-login panel that lists cached accounts newest first, lets the user pick or
 * delete one in a dropdown popup, and exchanges the chosen account's stored token for a login
 * through a POST to "/token". initView fills mLs and wires the clicks. The login button goes
 * through showProtocol, which may show a first-launch dialog, and then onLogIn checks the checkbox
 * before sending the request. mLs and selectedItemPosition are shared by the main view and the
 * popup callbacks. The list is written back to AuthInfo after a successful login and whenever the
 * panel is removed. The full login panel is opened when the list becomes empty or the server
 * answers with code 400.
 */
package com.auth.app16.sdk.discern.user_account_switch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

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
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback
import com.auth.app16.sdk.R
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil
import com.auth.app16.sdk.discern.DiscernAnim
import com.auth.app16.sdk.discern.DiscernEventAgent
import com.auth.app16.sdk.discern.DiscernTipDialog
import com.auth.app16.sdk.discern.view_panel.DiscernViewPanel
import com.auth.app16.sdk.discern.view_panel.WebViewTinsUserDealPanel
import com.auth.app16.sdk.ovum.AppHolder16

/**
 * DESC : 快捷登录
 */
class TokenTestimonyViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mUserList: View? = null
    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mCheckbox: CheckBox? = null

    /**
     * This is the panel's own working copy of the accounts, newest first. The popup reads this
     * same instance through its onAccountList override, so rows deleted there disappear here too.
     */
    private val mLs: MutableList<AuthUser> = mutableListOf()
    /**
     * This is an index into mLs. It stays 0 on an empty list, which is why the login click checks
     * bounds before reading.
     */
    private var selectedItemPosition: Int = 0
    private var mAdapter: ArrayAdapter<AuthUser>? = null
    /**
     * The panel fills its parent in both directions, replacing the base class sizes.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_token_view_holder
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The checkbox starts from the state stored on the context, cast to DiscernEventAgent. A
        // context that does not implement it throws ClassCastException.
        mCheckbox?.isChecked =
            (mContext as DiscernEventAgent).userIdeAgree()
        // Every toggle is stored at once, so the value is still there when onReViews reloads it.
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as DiscernEventAgent).setUserIdeAgree(isChecked)
        }

        // All six views share this panel as listener, and onClick dispatches on the view id.
        intArrayOf(
            R.id.btn_login, R.id.rl_other_login, R.id.tv_username,
            R.id.mUserList, R.id.cs_page_back, R.id.btn_tip
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // init data;
        mLs.addAll(onAccountList())
        // On an empty list the name field is left unset, and the login button then does nothing.
        if (mLs.isNotEmpty()) {
            // first
            selectedItemPosition = 0
            username?.text = mLs[selectedItemPosition].user
        }
    }

    /**
     * The checkbox is re-read when the panel is shown again, because the stored value may have
     * changed while other panels were on top.
     */
    override fun onReViews() {
        super.onReViews()
        mCheckbox?.isChecked =
            (mContext as DiscernEventAgent).userIdeAgree()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                showProtocol {
                    if (selectedItemPosition < 0 || selectedItemPosition >= mLs.size) return@showProtocol
                    val item = mLs[selectedItemPosition]
                    val token = item.token
                    val useridStr = item.userid ?: ""
                    // When the chosen account is already the logged-in user, no request is sent
                    // and the activity just closes. A null userid is compared as "".
                    if (AuthInfo.userid != useridStr) {
                        onLogIn(token, useridStr)
                    } else {
                        (mContext as Activity).finish()
                    }
                }
            }
            R.id.rl_other_login -> {
                // DebouncingUtils.isValid drops repeated quick taps on the same view.
                if (DebouncingUtils.isValid(v)) intoLogin();
            }
            R.id.tv_username, R.id.mUserList -> onShowPop()
            R.id.cs_page_back -> {
                if (DebouncingUtils.isValid(v)) onVanish()
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) onPolicy()
            }
        }
    }

    private fun onPolicy() {
        WebViewTinsUserDealPanel(mContext, mParentView)
            .setWebUrl(TinsApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onVanish() {
        (mContext as Activity).finish()
    }

    /**
     * The popup and its account panel are built anew on every open. The drop icon stays selected
     * until the popup is dismissed.
     */
    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val contentV = LayoutInflater.from(mContext)
            .inflate(R.layout.app_16_history_account_view_pop, null)
        val mContentP = contentV.findViewById<View>(R.id.mContentP) as ViewPanelRootView
        val view = object : HistoryAccountViewPanel(mContext, mContentP) {
            override fun onAccountList(): List<AuthUser> {
                return mLs
            }
        }
        // The popup matches mUserList's width (0 if that view is missing) and is a fixed 160dp
        // high.
        view.mViewWidth = mUserList?.width ?: 0
        view.mViewHeight = SizeUtils.dp2px(160f)
        mContentP.addViewHolder(this, view)
        val popupWindow =
            PopupWindow(contentV, view.mViewWidth, view.mViewHeight)

        view.setOnAction {
            // A null position keeps the previous selection, but the label is still refreshed and
            // the popup closed.
            selectedItemPosition = it ?: selectedItemPosition
            // 选择之后的操作
            username?.text = mLs[selectedItemPosition].user
            popupWindow.dismiss()
        }
        view.setOnItemDeleteAction {
            // 删除之后的操作
            if (it != null) {
                // The selection follows its row when a row above it is deleted. When the deleted
                // row is the selected one, the selection falls back to index 0, and the label is
                // refreshed after the removal below.
                if (it < selectedItemPosition) {
                    selectedItemPosition--
                } else if (it == selectedItemPosition) {
                    // 恢复默认值
                    selectedItemPosition = 0
                }
                mLs.remove(mLs[it])
                // Deleting the last account closes the popup and opens the full login panel.
                if (mLs.isEmpty()) {
                    popupWindow.dismiss()
                    intoLogin()
                } else {
                    username?.text = mLs[selectedItemPosition].user
                }
            }
        }
        popupWindow.setOnDismissListener {
            mDropIcon?.isSelected = false
        }

        // The transparent background drawable works with isOutsideTouchable so that a tap outside
        // dismisses the window.
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        popupWindow.animationStyle = android.R.style.Animation_Toast
        // The popup is anchored under mUserList with a 10 pixel vertical gap.
        popupWindow.showAsDropDown(mUserList, 0, 10)
    }

    /**
     * 预登录
     */
    private fun showProtocol(mCallBack: (() -> Unit)?) {
        // The dialog appears only when a protocol value is configured and this is the first
        // launch. Dismissing without agreeing drops the login. Agreeing clears the first-launch
        // flag so the dialog is skipped later.
        if (AppHolder16.getConfigurator().apiEntity?.protocol?.isNotEmpty() == true
            && AppHolder16.getConfigurator().isFirstLaunched
        ) {
            val tipDialog = DiscernTipDialog(mContext)
            XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        if (tipDialog.isAgree) {
                            AppHolder16.getConfigurator().firstLaunched(false)
                            mCallBack?.invoke()
                        }
                    }
                })
                .shadowBgColor(Color.TRANSPARENT)
                .asCustom(tipDialog)
                .show()
        } else {
            mCallBack?.invoke()
        }
    }

    private fun onLogIn(token: String?, uid: String) {
        // A missing checkbox skips this check. An unchecked one stops the login with a toast.
        if (mCheckbox != null && !mCheckbox!!.isChecked) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_tip))
            return
        }

        // The stored uid and token are posted, and a successful body is parsed into AuthUser.
        HttpHelper.newInstance().url("/token")
            .addParam("uid", uid)
            .addParam("token", token)
            .post(mContext, ClazzParse(AuthUser::class.java)) { resultCall ->
                resultCall.success {
                    onLogInUser(it)
                }
                resultCall.failure {
                    ToastView.toastInfo(AppHolder16.getContext(), it.msg)
                    // After the error toast, code 400 also opens the full login panel.
                    if (it.code == 400) {
                        // 去做登录操作
                        intoLogin()
                    }
                }
                // A cancelled request shows the network connection message.
                resultCall.cancel {
                    ToastView.toastInfo(
                        AppHolder16.getContext(),
                        AppHolder16.getContext()
                            .getString(R.string.app_16_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * 直接登陆
     *
     * @param authUser 用户信息
     */
    private fun onLogInUser(authUser: AuthUser?) {
        // 缓存用户
        AuthInfo.saveLogInUser(authUser)
        // The user event agent receives the logged-in user serialised as JSON.
        AppHolder16.userEvent().onLogInCallBack(GsonUtils.toJson(authUser))
        // Saving mLs here keeps any popup deletions made before logging in.
        AuthInfo.setAccounts(mLs);
        // 判断是否注册
        if (authUser != null && authUser.isRegister) {
            AnalyticsEventUtil.getInstance().userId(authUser.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // 销毁登录
        (mContext as Activity).finish()
    }

    /**
     * 缓存帐号列表，按最近登录时间倒序
     */
    private fun onAccountList(): List<AuthUser> {
        // The !! throws if no account list is cached.
        val list = AuthInfo.accountList!!
        if (list.size > 1) {
            // This sorts the cached list in place, ascending by lastLogInTime parsed as Long. A
            // non-numeric value throws NumberFormatException.
            list.sortBy { it.lastLogInTime.toLong() }
        }
        // Reversing gives newest first. For example, times 100, 300, 200 sort to 100, 200, 300 and
        // are returned as 300, 200, 100.
        return list.reversed();
    }

    /**
     * 删除对应位置的item信息
     *
     * @param position 位置
     */
    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))
        if (mLs.isEmpty()) {
            // 去登录
            intoLogin()
        }
    }

    /**
     * 进入登录
     */
    private fun intoLogin() {
        // The full login panel is added over this one, and this panel stays underneath.
        DiscernViewPanel(mContext, mParentView)
            .addToParent(mContentView)
    }

    override fun exitAnim() {
    }

    /**
     * mLs is persisted on removal, so deletions survive even without a login.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        AuthInfo.setAccounts(mLs);
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        AuthInfo.setAccounts(mLs);
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        DiscernAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * super.onRemove runs only after the exit animation finishes, so the view is detached once it
     * is off screen.
     */
    override fun onRemove() {
        DiscernAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}
