/*
 * Passes every received broadcast to an optional listener and ignores the intent's action and
 * extras. intentFilter builds a new filter on each access that matches only the
 * "user_out_of_token" action. Registering the receiver with that filter sends such broadcasts to
 * onLogInFinish.
 */
package com.auth.app16.sdk.discern.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class DiscernFinishReceiver : BroadcastReceiver() {
    private var mListenerReceiver: DiscernFinishListenerReceiver ? = null
    fun setListenerReceiver(listenerReceiver: DiscernFinishListenerReceiver?) {
        mListenerReceiver = listenerReceiver
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        // If no listener is set, the broadcast is ignored.
        mListenerReceiver?.onLogInFinish()
    }

    companion object {
        const val DiscernFinishReceiver = "DiscernFinishReceiver"
        const val LogInFinish = "LogInFinish"
        val intentFilter: IntentFilter
            get() {
                val intentFilter = IntentFilter()
                intentFilter.addAction("user_out_of_token")
                return intentFilter
            }
    }
}
