/*
 * Serves as the single entry point for login, logout and the user and service centers, through one
 * lazily created instance. onLogin stores the caller's DiscernCallback and opens the login panel.
 * onLogInCallBack passes the result to that callback until endLogin clears it. userClear signs out
 * of the third-party SDK that matches the stored login type, clears local login and role data, and
 * can notify the registered DiscernExit.
 */
package com.auth.app16.sdk.discern.proxy

import android.app.Activity
import android.content.Context
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.GsonUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.discern.DiscernPanel
import com.auth.app16.sdk.donate.DonatePanel
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.semblance.LSemblanceHelper
import com.auth.app16.sdk.semblance.TinXF
import com.auth.app16.sdk.utils.HttpImpl
import com.auth.app16.sdk.utils.third_auth.FaceBookSdkManager
import com.auth.app16.sdk.utils.third_auth.GoogleSdkManager
import com.auth.app16.sdk.utils.third_auth.GoogleSdkV2Manager
import com.auth.app16.sdk.utils.third_auth.LineSdkManager
import com.auth.app16.sdk.utils.third_auth.SevenPlayTwitterManager
import com.auth.app16.sdk.utils.third_auth.TiktokManager

class DiscernAgent private constructor() {
    /**
     * Callback for the current login attempt; while it is null, onLogInCallBack forwards nothing.
     */
    private var mDiscernCallback: DiscernCallback? = null

    private var mLastTime: Long = 0L
    private var mDiscernExit: DiscernExit? = null

    fun onLogin(mActivity: Activity, mDiscernCallback: DiscernCallback?) {
        // Login is offered only when nobody is signed in; otherwise only a toast is shown.
        if (!isLogOut) {
            ToastView.toastInfo(mActivity, mActivity.getString(R.string.app_16_user_log_out_not_yet))
            return
        }
        // The callback is stored before the throttle check, so a dropped rapid request still
        // replaces the earlier callback.
        this.mDiscernCallback = mDiscernCallback
        HttpImpl.getInstance().isEmulator()
        //判断3000毫秒内是否快速点击
        val time = System.currentTimeMillis()
        // For example, requests at 1000 and 3500 ms are 2500 apart, so the second is dropped.
        // mLastTime stays 1000, so a third request at 4100 passes.
        if (Math.abs(mLastTime - time) <= 3000L) {
            return
        }
        mLastTime = time
        DiscernPanel.entry(mActivity)
    }

    fun endLogin() {
        mDiscernCallback = null
    }

    fun onExitLogin(mActivity: Activity) {
        userClear(mActivity, false)
    }

    fun enterUserCenter(mActivity: Activity) {
        if (isLogOut) {
            // Passing null here replaces any callback stored by an earlier onLogin.
            onLogin(mActivity, null)
            return
        }
        DonatePanel.entryUserCenter(mActivity)
    }

    fun enterServiceCenter(mActivity: Activity) {
        if (isLogOut) {
            onLogin(mActivity, null)
            return
        }
        DonatePanel.entryService(mActivity)
    }


    fun userClear(mActivity: Activity?, withCall: Boolean = true) {
        TinXF.getInstance().onDestroy(mActivity)
        // The type is read before AuthInfo.exitLogin runs. A null user or an unlisted type skips
        // the third-party logout.
        when (AppHolder16.userEvent().loginUserInfo()?.mLogInType) {
            "TikTok" -> {
                deleteTiktok()
            }

            "facebook" -> {
                deleteFacebook()
            }

            "google" -> {
                // Uses the application context when no activity is given.
                deleteGoogle(mActivity ?: AppHolder16.getContext())
            }

            "google_v2" -> {
                GoogleSdkV2Manager.getInstance().logOut(mActivity ?: AppHolder16.getContext())
            }

            "line" -> {
                deleteLINE()
            }

            "twitter" -> {
                deleteTwitter()
            }
        }
        AuthInfo.exitLogin()
        //清除角色id
        LSemblanceHelper.getInstance().resetRoleInfo()

        // onExitLogin passes false, so the registered DiscernExit is not told about that logout.
        if (withCall) {
            getUserLoginExit()?.onLoginExit()
        }
    }

    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    fun getUuid(): String {
        return AuthInfo.getUuid()
    }

    fun setUserLoginExit(discernExit: DiscernExit?) {
        mDiscernExit = discernExit
    }

    fun getUserLoginExit(): DiscernExit? {
        return mDiscernExit
    }

    @get:JvmName("isLogOutValue")
    val isLogOut: Boolean get() = AuthInfo.isLoginOut()

    fun isLogOut(): Boolean = isLogOut

    fun loginUserInfoStr(): String {
        // Returns an empty string while logged out; otherwise it returns the signed-in user
        // serialized to JSON.
        return if (isLogOut) {
            ""
        } else GsonUtils.toJson(AuthInfo.getLogInUser())
    }

    fun loginUserInfo(): AuthUser? {
        return AuthInfo.getLogInUser()
    }

    fun onLogInCallBack(userInfoStr: String) {
        // Only a non-empty result marks the token refresh as over, but an empty string still
        // reaches the callback.
        if (userInfoStr.isNotEmpty()) {
            AppHolder16.getConfigurator().withReFreshTokenOver(true)
        }
        if (userLoginCallback != null) {
            TinXF.getInstance().mHintUserInfo = true
            userLoginCallback?.onLoginSuccess(userInfoStr)
        }
    }

    private val userLoginCallback: DiscernCallback?
        get() = mDiscernCallback

    companion object {
        private var mInstance: DiscernAgent? = null

        val instance: DiscernAgent
            get() {
                // Created on first access and reused after that.
                if (mInstance != null) return mInstance!!
                mInstance = DiscernAgent()
                return mInstance!!
            }
    }
}
