/*
 * Single-method listener that DiscernFinishReceiver calls for each broadcast it gets.
 */
package com.auth.app16.sdk.discern.receiver

fun interface DiscernFinishListenerReceiver {
    fun onLogInFinish()
}
