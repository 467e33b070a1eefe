/*
 * Registers a DonateWrapReceiver with the local broadcast manager using its own filter, then sends
 * three broadcasts synchronously. They are the logged-out action, another action, and the
 * logged-out action again after the listener is set to null. The listener records each action it
 * gets, and only the first broadcast may reach it.
 */
package com.auth.app16.sdk.donate.receiver

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DonateWrapReceiverTest {

    @Test
    fun forwardsOnlyTheLoggedOutBroadcastToTheCurrentListener() {
        val context = RuntimeEnvironment.getApplication()
        val manager = LocalBroadcastManager.getInstance(context)
        val received = mutableListOf<String?>()
        val receiver = DonateWrapReceiver()
        receiver.setListenerReceiver(object : DonateWrapReceiverListener {
            override fun onListenerReceiver(context: android.content.Context?, intent: Intent?) {
                received += intent?.action
            }
        })
        manager.registerReceiver(receiver, DonateWrapReceiver.getIntentFilter())

        manager.sendBroadcastSync(Intent(DonateWrapReceiver.USER_INFO_OUT_TOKEN))
        manager.sendBroadcastSync(Intent("other"))
        // A null listener is accepted here, and the broadcast that follows must then be dropped
        // without reaching the old listener.
        receiver.setListenerReceiver(null)
        manager.sendBroadcastSync(Intent(DonateWrapReceiver.USER_INFO_OUT_TOKEN))

        assertEquals(listOf<String?>(DonateWrapReceiver.USER_INFO_OUT_TOKEN), received)
    }
}
