/*
 * Watches HTTP responses through a listener hook and treats any response with code 400 as a lost
 * session, except a response from the token endpoint. For such a response it sends a local
 * broadcast with action "user_out_of_token" to DonateWrapReceiver, clears the user through
 * AppHolder16 against the top activity, and toasts the server's message, all on the main thread.
 */
package com.auth.app16.sdk.analytics.https

import android.content.Intent

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.auth.app16.cores.api_helper.DataFrameEntity
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.HttpListener
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.ActivityUtils
import com.auth.app16.sdk.donate.receiver.DonateWrapReceiver
import com.auth.app16.sdk.ovum.AppHolder16
import java.net.HttpURLConnection

class HttpsAnalytics : HttpListener {
    /**
     * Returns false only for a non-token response whose code is 400, after scheduling the UI work;
     * every other response, including a 400 from the token URL itself, returns true.
     */
    override fun onListener(url: String, mEntity: DataFrameEntity): Boolean {
        // The token request itself is never treated as an expired session
        if (HttpHelper.newInstance().url("/token").fullUrl() == url) {
            return true
        }
        if (mEntity.code == HttpURLConnection.HTTP_BAD_REQUEST) {
            notifyUi(mEntity)
            return false
        }
        return true
    }

    private fun notifyUi(mEntity: DataFrameEntity) {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            val instance = LocalBroadcastManager.getInstance(TinsContext.getContext())
            val intent = Intent(TinsContext.getContext(), DonateWrapReceiver::class.java)
            intent.action = "user_out_of_token"
            intent.putExtra("GiftBagV2Result", true)
            instance.sendBroadcast(intent)

            AppHolder16.userEvent().userClear(ActivityUtils.getTopActivity())
            ToastView.toastInfo(TinsContext.getContext(), mEntity.message)
        }
    }
}
