/*
 * Lazily created shared holder for Twitter entry points: init, logIn with an optional
 * AuthTwitterCallback, and logOut. AuthTwitterCallback delivers the AuthData of a signed-in user,
 * and AuthTwitterPageCallback delivers a message string when close is called.
 */
package com.auth.app16.sdk.utils.third_auth

import android.app.Activity
import com.auth.app16.cores.utils.otherlogin.AuthData

class SevenPlayTwitterManager {

    companion object {
        private var mHolder: SevenPlayTwitterManager? = null

        fun getInstance(): SevenPlayTwitterManager {
            if (null == mHolder) {
                mHolder = SevenPlayTwitterManager()
            }
            return mHolder as SevenPlayTwitterManager
        }
    }

    fun twitterInit() {
    }

    fun logIn(activity: Activity, mAuthTwitterCallback: AuthTwitterCallback?) {

    }

    fun logOut() {
    }

    interface AuthTwitterCallback {
        fun success(mAuthData: AuthData)
    }

    interface AuthTwitterPageCallback {
        fun close(message: String)
    }
}
