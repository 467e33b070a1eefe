/*
 * Forwards every local broadcast that matches its filter to one replaceable listener, and drops
 * broadcasts while no listener is set. The filter accepts only the logged-out action, and
 * GIFT_BAG_V2_RESULT names the boolean extra that the listener reads.
 */
package com.auth.app16.sdk.donate.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class DonateWrapReceiver : BroadcastReceiver() {

    private var mListenerReceiver: DonateWrapReceiverListener? = null

    /**
     * Passing null detaches the current listener, as DonatePanel does before unregistering.
     */
    fun setListenerReceiver(mListenerReceiver: DonateWrapReceiverListener?) {
        this.mListenerReceiver = mListenerReceiver
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onListenerReceiver(context, intent)
    }

    companion object {

        const val GIFT_BAG_V2_RESULT = "GiftBagV2Result"

        const val USER_INFO_OUT_TOKEN = "user_out_of_token"

        //初始化意向过滤器
        fun getIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction(USER_INFO_OUT_TOKEN)
            return intentFilter
        }
    }
}
