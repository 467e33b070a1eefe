/*
 * Receives the signed-in user info string when a login finishes.
 */
package com.auth.app16.sdk.discern.proxy

fun interface DiscernCallback {

    fun onLoginSuccess(userInfo: String)
}
