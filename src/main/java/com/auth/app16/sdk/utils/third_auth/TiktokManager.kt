/*
 * Singleton that holds a login callback between logIn and a later reader. logIn stores the
 * callback and then starts authorization (TikTok's sign-in through the activity result registry, as
 * LineSdkManager does); its auth code is traded for a TiktokAccessTokenResponse and the display
 * name, and the callback gets AuthData("TikTok", open id, token, name). getCallBack exposes it to
 * other code, and restCallBack clears it.
 */
package com.auth.app16.sdk.utils.third_auth

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.gson.Gson
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.TikTokOpenApi

class TiktokManager private constructor() {
    private var mCallBack: TiktokLoginCallBack? = null

    /** Live from onAuthorize until the sign-in answers. */
    private var mSignInResult: ActivityResultLauncher<android.content.Intent>? = null

    companion object {
        private var mHolder: TiktokManager? = null

        fun getInstance(): TiktokManager {
            if (null == mHolder) {
                mHolder = TiktokManager()
            }
            return mHolder as TiktokManager
        }
    }

    fun logIn(activity: Activity, mCallBack: TiktokLoginCallBack?) {
        // Replaces any earlier callback, so getCallBack returns only the latest one; passing null
        // clears it.
        this.mCallBack = mCallBack
        onAuthorize(activity)
    }

    fun getCallBack() = mCallBack

    fun restCallBack() {
        mCallBack = null
    }

    private fun onAuthorize(mContext: Activity) {
        mSignInResult?.unregister()
        mSignInResult = (mContext as ComponentActivity).activityResultRegistry
            .register("TiktokManager", ActivityResultContracts.StartActivityForResult()) {
                mSignInResult?.unregister()
                mSignInResult = null
                val response = if (it.resultCode == Activity.RESULT_OK) AuthApi.getAuthResponseFromIntent(it.data) else null
                if (response == null) {
                    ToastView.toastInfo(AppHolder16.getContext(), AppHolder16.getContext().getString(R.string.app_16_login_auth_cancle))
                } else {
                    getUserBasicInfo(response.authCode, response.grantedPermissions)
                }
            }
        mSignInResult?.launch(AuthApi.getAuthIntent(mContext, "user.info.basic"))
    }

    fun logOut() {
        TikTokOpenApi.logout(AppHolder16.getContext())
    }

    fun clear() {
    }

    fun getUserBasicInfo(authCode: String, grantedPermissions: String) {
        val context = AppHolder16.getContext()
        val token = TikTokOpenApi.accessToken(context, authCode)?.let { Gson().fromJson(it, TiktokAccessTokenResponse::class.java) }
        if (token == null) {
            ToastView.toastInfo(context, context.getString(R.string.app_16_login_auth_cancle))
            return
        }
        mCallBack?.onAccessToken(AuthData("TikTok", token.openid, token.accessToken, TikTokOpenApi.displayName(context, token.accessToken).orEmpty()))
    }

    interface TiktokLoginCallBack {
        fun onAccessToken(authData: AuthData)
    }

    /**
     * Reports either a parsed TiktokAccessTokenResponse or a failure message, as opposed to
     * TiktokLoginCallBack, which carries AuthData.
     */
    interface TiktokAccessTokensCallBack {
        fun onAccessToken(tokenResponse: TiktokAccessTokenResponse)

        fun onAccessTokenFailed(mMsg: String)
    }
}
