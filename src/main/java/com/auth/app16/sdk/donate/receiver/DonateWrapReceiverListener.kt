/*
 * Callback to which DonateWrapReceiver forwards each received broadcast unchanged.
 */
package com.auth.app16.sdk.donate.receiver

import android.content.Context
import android.content.Intent

interface DonateWrapReceiverListener {

    fun onListenerReceiver(context: Context?, intent: Intent?);
}
