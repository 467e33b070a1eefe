/*
 * Wraps the Facebook Android SDK in one lazily created shared instance that sets it up, logs in,
 * logs out and passes login results back. The app id and client token come from manifest metadata
 * in debug builds and from the configurator's apiEntity otherwise, and isEnabled needs both to be
 * non-empty. registerCallback, login and logout each set up the SDK on first use, then call
 * themselves again on the main thread after 800 ms before doing their work. resultRegister starts
 * FbLogInProxyActivity through a launcher registered on the host activity. onResult then
 * unregisters that launcher and passes on any AuthData found in the returned intent.
 */
package com.auth.app16.sdk.utils.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.core.os.bundleOf
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.blankj.utilcode.util.MetaDataUtils
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.LogUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class FaceBookSdkManager private constructor() {

    /**
     * Shared with FbLogInProxyActivity, which forwards its onActivityResult here; that is how the
     * LoginManager callback registered below gets the login outcome.
     */
    val callbackManager = CallbackManager.Factory.create()

    companion object {
        private const val TAG = "FaceBookSdkManager"

        private var mInstance: FaceBookSdkManager? = null

        fun getInstance(): FaceBookSdkManager {
            // Created on the first call and reused after that, so isFbInit and the launcher field
            // are kept on this single instance.
            return mInstance ?: FaceBookSdkManager().also { mInstance = it }
        }

    }

    /**
     * Set only by initFacebookSdk and never cleared.
     */
    private var isFbInit = false
    fun isFbInitOver() = isFbInit
    fun registerCallback(callBack: JsFacebookLoginCallBack?) {
        // If the SDK is configured but not yet set up, it is set up now and this call runs again
        // 800 ms later on the main thread. If it is not configured, the callback is registered
        // straight away without setup.
        if (!isFbInit && isEnabled()) {
            initFacebookSdk()
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        registerCallback(callBack)
                    }
                }
            }, 800L)

            return
        }

        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    callBack?.onCancel()
                }

                override fun onError(error: FacebookException) {
                    // On authorization errors, any current token is logged out so the next attempt
                    // starts without it.
                    if (error is FacebookAuthorizationException) {
                        LogUtils.d(TAG, error.toString())

                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut()
                        }
                    }

                    val message = error.message ?: ""
                    // The message is read as JSON. For example,
                    // {"errorMessage":"x","errorCode":190} is reported as "x(190)", and a message
                    // that is not JSON is reported as it is.
                    try {
                        val errorObject = JSONObject(message)
                        val errorMessage = errorObject.optString("errorMessage")
                        val errorCode = errorObject.optInt("errorCode")
                        LogUtils.d(TAG, errorCode.toString())
                        callBack?.onError("$errorMessage($errorCode)")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callBack?.onError(message)
                    }
                }

                override fun onSuccess(result: LoginResult) {
                    LogUtils.d(TAG, "onSuccess")
                    // A Graph "me" request fetches the profile. Only id and name reach AuthData,
                    // under provider "facebook", and a null response object gives empty strings;
                    // a failed request (e.g. no network) is reported as an error.
                    val request = GraphRequest.newMeRequest(
                        result.accessToken
                    ) { `object`, response ->
                        val error = response?.error
                        if (error != null) callBack?.onError(error.errorMessage) else callBack?.onSuccess(
                            AuthData(
                                "facebook",
                                `object`?.optString("id") ?: "",
                                name = `object`?.optString("name") ?: ""
                            )
                        )
                    }
                    // Fields requested from the Graph API
                    request.parameters = bundleOf("fields" to "picture,name,id,email,permissions")
                    request.executeAsync()
                }

            })

    }

    // facebook login  start---------------------------------------------------

    /**
     * 是否已经配置
     */
    fun isEnabled(): Boolean {
        // Both values must be non-empty; the setup retry loops in this class and in the proxy
        // activity only start when this is true.
        val fbId = fbIdStr()
        val fbToken = fbTokenStr()
        return (fbId.isNotEmpty()) && (fbToken.isNotEmpty())
    }

    /**
     * Debug builds read the manifest metadata. The empty-string fallback applies only to the
     * configurator branch.
     */
    private fun fbIdStr() = if (AppHolder16.isDebug())
        MetaDataUtils.getMetaDataInApp("com.facebook.sdk.ApplicationId") else
        AppHolder16.configurator.apiEntity?.fbId
            ?: ""

    private fun fbTokenStr() = if (AppHolder16.isDebug())
        MetaDataUtils.getMetaDataInApp("com.facebook.sdk.ClientToken") else
        AppHolder16.configurator.apiEntity?.fbToken
            ?: ""

    /**
     * 初始化 facebook
     */
    fun initFacebookSdk() {
        if (isFbInit) return
        val fbId = fbIdStr()
        val fbToken = fbTokenStr()

        // A leading "fb" is removed in any letter case, so "FB123" becomes "123" and "456" stays
        // as it is.
        val fbIdT = if (fbId.lowercase(Locale.ROOT)
                .startsWith("fb")
        ) fbId.substring(2) else fbId
        LogUtils.d(TAG, "fbId:$fbIdT")
        // Only whether a token is present is logged, not the token itself.
        LogUtils.d(TAG, "fbToken set:${fbToken.isNotEmpty()}")
        FacebookSdk.setApplicationId(fbIdT)
        FacebookSdk.setClientToken(fbToken)
        FacebookSdk.sdkInitialize(AppHolder16.context)
        // Set only after sdkInitialize returns; the delayed retries check this flag before going
        // ahead.
        isFbInit = true
    }

    /**
     * 登录
     */
    fun login(context: Activity) {
        if (!isFbInit && isEnabled()) {
            initFacebookSdk()
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        login(context)
                    }
                }
            }, 800L)
            return
        }

        // Read permissions asked for at login; the outcome reaches the callback registered in
        // registerCallback.
        val permissionNeeds = listOf("public_profile", "email")

        LoginManager.getInstance()
            .logInWithReadPermissions(context, permissionNeeds)
    }

    /**
     * The contract builds the proxy intent only for the user_auth input. Any result other than
     * RESULT_OK becomes an empty Intent, so onResult finds no AuthData and does not call the
     * callback.
     */
    private class ResultRegister : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return if (input == FbLogInProxyActivity.user_auth) {
                FbLogInProxyActivity.userAuth(context)
            } else {
                Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return if (resultCode == Activity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }

    /**
     * Stays registered until a result arrives or the next resultRegister call; onResult clears it
     * through unRegister.
     */
    private var mSignInResult: ActivityResultLauncher<String>? = null

    fun resultRegister(mContext: Context, result: (AuthData) -> Unit) {
        // A launcher left from an earlier activity (destroyed before its result) goes, so the
        // result reaches this activity and this callback.
        unRegister()
        if (mSignInResult == null) {
            // The context must be an AppCompatActivity, or the cast throws. Registering by key
            // without a lifecycle owner means the launcher must be unregistered by hand.
            mSignInResult = (mContext as AppCompatActivity).activityResultRegistry
                .register(
                    TAG,
                    ResultRegister()
                ) { mIntent ->
                    onResult(mIntent, result)
                }
        }
        // Launches on every call, through the launcher just registered on this activity.
        mSignInResult?.launch(FbLogInProxyActivity.user_auth)
    }

    private fun unRegister() {
        mSignInResult?.unregister()
        mSignInResult = null
    }

    private fun onResult(mIntent: Intent?, result: (AuthData) -> Unit) {
        // Unregistering first lets the next resultRegister call register a new launcher with its
        // own callback.
        unRegister()
        mIntent?.let { intentData ->
            intentData.getSerializableExtra(FbLogInProxyActivity.paramResKey)?.let {
                // Only an AuthData extra is passed on; anything else is ignored without a
                // callback.
                if (it is AuthData) {
                    result(it)
                }
            }
        }
    }

    /**
     * 登出
     */
    fun logout() {
        // Uses the same deferred setup as login before logging out.
        if (!isFbInit && isEnabled()) {
            initFacebookSdk()
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        logout()
                    }
                }
            }, 800L)
            return
        }
        LoginManager.getInstance().logOut()
    }

    // facebook login    ---------------------------------------------------end
}
