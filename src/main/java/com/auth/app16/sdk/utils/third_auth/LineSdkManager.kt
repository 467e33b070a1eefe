/*
 * Runs LINE login through the AndroidX activity result registry and reports the signed-in user's
 * id and display name as AuthData. auth registers a launcher on the calling activity and launches
 * it with TAG. SignInResult turns that input into the LINE SDK login intent and maps any non-OK
 * result to an empty Intent. onLineIntent then drops the registration and turns the result into a
 * callback or a toast. Both auth and logOut first check isEnabled, which needs a non-empty channel
 * id from lineIdStr.
 */
package com.auth.app16.sdk.utils.third_auth

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import com.auth.app16.cores.utils.AppInfo
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.LogUtils
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi

class LineSdkManager private constructor() {

    /**
     * Live from auth until onLineIntent; null means nothing is registered, so the next auth
     * registers afresh with its own callback.
     */
    private var mSignInResult: ActivityResultLauncher<String>? = null

    companion object {

        private const val TAG = "LineSdkManager"

        private var mInstance: LineSdkManager? = null

        fun getInstance(): LineSdkManager {
            if (null != mInstance) {
                return mInstance as LineSdkManager
            }
            val instance = LineSdkManager()
            mInstance = instance
            return instance
        }
    }

    /**
     * mContext must be an AppCompatActivity or the cast throws ClassCastException. If a
     * registration from an earlier call is still held, it is reused, and that earlier call's
     * callback receives the outcome. When the channel id is empty it returns without any callback
     * or toast.
     */
    fun auth(mContext: Context, result: ((authData: AuthData) -> Unit)) {
        if (!isEnabled()) {
            return
        }
        if (mSignInResult == null) {
            // Registering with a key, not registerForActivityResult, ties the launcher to no
            // lifecycle, so it can happen at any time; it must be unregistered by hand, which
            // onLineIntent does.
            mSignInResult = (mContext as AppCompatActivity).activityResultRegistry.register(TAG, SignInResult()) {
                onLineIntent(it, result)
            }
        }
        // Launching with TAG is what makes SignInResult.createIntent build the LINE login intent;
        // any other input would produce a bare Intent.
        mSignInResult?.launch(TAG)
    }

    private fun onLineIntent(intent: Intent?, resultCallBack: ((authData: AuthData) -> Unit)) {
        // Unregisters before reading the result, so every path, success or not, leaves no launcher
        // behind for the next auth.
        unRegister()
        val result = LineLoginApi.getLoginResultFromIntent(intent)
        // Only SUCCESS can reach the callback; CANCEL gets its own toast, and every other code
        // gets the generic failure toast.
        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                // SUCCESS without a profile counts as a failure. Otherwise the callback gets
                // "line", the user id, null and the display name, with "" for missing fields.
                if (null != result.lineProfile) {
                    resultCallBack.invoke(
                        AuthData(
                            "line",
                            result.lineProfile?.userId ?: "",
                            null,
                            result.lineProfile?.displayName ?: ""
                        )
                    )
                } else {
                    ToastView.toastInfo(
                        AppHolder16.getContext(),
                        AppHolder16.getContext().getString(R.string.app_16_login_auth_failure)
                    )
                }
            }

            LineApiResponseCode.CANCEL -> {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_login_auth_cancle)
                )
            }

            else -> {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_login_auth_failure)
                )
            }
        }
    }

    private fun unRegister() {
        mSignInResult?.unregister()
        mSignInResult = null
    }

    /**
     * Returns at once; the SDK logout runs on an IO thread, and any exception is printed and
     * swallowed, so the caller never learns the outcome.
     */
    fun logOut() {
        if (!isEnabled()) {
            return
        }
        ArchTaskExecutor.getIOThreadExecutor().execute {
            try {
                LineApiClientBuilder(
                    AppHolder16.getContext(),
                    lineIdStr()
                ).build().logout()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Logs the id each time it is read, and auth and logOut read it on every call; an empty id
     * (count 0) gives false.
     */
    fun isEnabled(): Boolean {
        val lineId = lineIdStr()
        LogUtils.d(TAG, "lineId:$lineId")
        return lineId.count() > 0
    }

    // Debug builds read the channel id from app metadata, release builds from the server config
    private fun lineIdStr(): String {
        return if (AppHolder16.isDebug()) {
            AppInfo.lineAppId(AppHolder16.getContext())
        } else {
            // A null game API config or a null lineId both yield "", which disables login and
            // logout.
            AppHolder16.getConfigurator().getApiEntity()?.lineId ?: ""
        }
    }

    /**
     * Inner, so createIntent reads lineIdStr at launch time rather than when the manager was
     * created.
     */
    private inner class SignInResult : ActivityResultContract<String, Intent?>() {

        override fun createIntent(context: Context, input: String): Intent {
            return if (input == TAG) {
                LineLoginApi.getLoginIntent(
                    context, lineIdStr(),
                    LineAuthenticationParams.Builder()
                        .scopes(listOf(Scope.PROFILE))
                        .build()
                )
            } else {
                Intent()
            }
        }

        /**
         * A non-OK result code becomes an empty Intent; an OK result passes the returned intent
         * through unchanged, even if it is null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            if (resultCode != RESULT_OK) {
                return Intent()
            }
            return intent
        }

    }

}
