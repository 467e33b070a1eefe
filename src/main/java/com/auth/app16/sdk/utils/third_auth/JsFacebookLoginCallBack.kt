package com.auth.app16.sdk.utils.third_auth

import com.auth.app16.cores.utils.otherlogin.AuthData

/**
 * Facebook Login Callback
 */
interface JsFacebookLoginCallBack {
    /**
     * Authorization Success
     * @param authData Callback Token
     */
    fun onSuccess(authData: AuthData)

    /**
     * Authorization cancelled
     */
    fun onCancel()

    /**
     * Authorization error
     * @param message Error message
     */
    fun onError(message: String?)
}
