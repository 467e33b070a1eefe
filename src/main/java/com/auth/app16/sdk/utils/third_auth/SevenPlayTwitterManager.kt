/*
 * Lazily created shared holder for Twitter entry points: init, logIn with an optional
 * AuthTwitterCallback, and logOut. logIn runs Twitter's sign-in through the activity result
 * registry, as LineSdkManager does, and AuthTwitterCallback delivers the AuthData of the signed-in
 * user ("twitter", user id, token, name). AuthTwitterPageCallback delivers a message string when
 * close is called.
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
import com.twitter.sdk.android.core.TwitterSignIn

class SevenPlayTwitterManager {

    companion object {
        private const val TAG = "SevenPlayTwitterManager"

        private var mHolder: SevenPlayTwitterManager? = null

        fun getInstance(): SevenPlayTwitterManager {
            if (null == mHolder) {
                mHolder = SevenPlayTwitterManager()
            }
            return mHolder as SevenPlayTwitterManager
        }
    }

    /** Live from logIn until the sign-in answers. */
    private var mSignInResult: ActivityResultLauncher<android.content.Intent>? = null

    fun twitterInit() {
    }

    fun logIn(activity: Activity, mAuthTwitterCallback: AuthTwitterCallback?) {
        mSignInResult?.unregister()
        mSignInResult = (activity as ComponentActivity).activityResultRegistry
            .register(TAG, ActivityResultContracts.StartActivityForResult()) {
                mSignInResult?.unregister()
                mSignInResult = null
                val session = if (it.resultCode == Activity.RESULT_OK) TwitterSignIn.getSessionFromIntent(it.data) else null
                if (session == null) {
                    ToastView.toastInfo(AppHolder16.getContext(), AppHolder16.getContext().getString(R.string.app_16_login_auth_cancle))
                } else {
                    mAuthTwitterCallback?.success(AuthData("twitter", session.userId, session.authToken, session.userName))
                }
            }
        mSignInResult?.launch(TwitterSignIn.getLoginIntent(activity))
    }

    fun logOut() {
        TwitterSignIn.logout(AppHolder16.getContext())
    }

    interface AuthTwitterCallback {
        fun success(mAuthData: AuthData)
    }

    interface AuthTwitterPageCallback {
        fun close(message: String)
    }
}
