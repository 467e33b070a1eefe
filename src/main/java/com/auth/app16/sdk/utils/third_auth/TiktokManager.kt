/*
 * Singleton that holds a login callback between logIn and a later reader. logIn stores the
 * callback and then starts authorization; getCallBack exposes it to other code, and restCallBack
 * clears it.
 */
package com.auth.app16.sdk.utils.third_auth

import android.app.Activity
import com.auth.app16.cores.utils.otherlogin.AuthData

class TiktokManager private constructor() {
    private var mCallBack: TiktokLoginCallBack? = null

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

    }

    fun logOut() {
    }

    fun clear() {
    }

    fun getUserBasicInfo(authCode: String, grantedPermissions: String) {

    }

    interface TiktokLoginCallBack {
        fun onAccessToken(mAuthCode: AuthData)
    }

    /**
     * Reports either a parsed TiktokAccessTokenResponse or a failure message, as opposed to
     * TiktokLoginCallBack, which carries AuthData.
     */
    interface TiktokAccessTokensCallBack {
        fun onAccessToken(mAuthCode: TiktokAccessTokenResponse)

        fun onAccessTokenFailed(mMsg: String)
    }
}
