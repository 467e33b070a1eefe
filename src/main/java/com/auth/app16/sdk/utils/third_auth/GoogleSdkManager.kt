/*
 * Runs Google sign-in and hands the result to a caller as AuthData. auth tries the Credential
 * Manager flow in GoogleSdkV2Manager when it is enabled, registering onAuth as that flow's
 * no-credential fallback; otherwise it goes straight to onAuth. onAuth registers a launcher in the
 * activity's result registry under TAG and launches it, and the SignInResult contract builds the
 * sign-in intent from a lazily created GoogleSignInClient. onGoogleIntent unregisters the
 * launcher, parses the returned intent and turns an ApiException into a toast. The singleton keeps
 * the client and the launcher between calls.
 */
package com.auth.app16.sdk.utils.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.auth.app16.sdk.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task

class GoogleSdkManager private constructor() {

    companion object {
        private var mInstance: GoogleSdkManager? = null
        private const val TAG: String = "GoogleSdkManager"

        /**
         * Creates the instance on the first call and returns the same one afterwards; the
         * check-then-set has no locking.
         */
        fun getInstance(): GoogleSdkManager {
            return mInstance ?: let {
                val temp = GoogleSdkManager()
                mInstance = temp
                temp
            }
        }
    }

    /**
     * Built on demand by createGoogleSignInIntent or logOut, and reused until logOut sets it back
     * to null.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Launcher registered in onAuth; unRegister sets it back to null before each launch and again
     * once a result arrives.
     */
    private var mSignInResult: ActivityResultLauncher<String>? = null

    fun auth(
        activity: Context,
        callBack: (data: AuthData) -> Unit
    ) {
        // The same callBack serves both flows; the V2 flow runs mNoCredential only when it finds
        // no saved credential, which sends control back into onAuth here.
        if (GoogleSdkV2Manager.getInstance().isEnabled) {
            GoogleSdkV2Manager.getInstance().mNoCredential = {
                this.onAuth(activity, callBack)
            }
            GoogleSdkV2Manager.getInstance().auth(activity, callBack)
        } else {
            onAuth(activity, callBack)
        }
    }

    private fun onAuth(activity: Context, callBack: (data: AuthData) -> Unit) {
        // The cast throws ClassCastException if the context is not an AppCompatActivity, whose
        // result registry the launcher needs.
        activity as AppCompatActivity
        // A launcher left from an earlier activity (destroyed before its result) goes, so the
        // result reaches this activity and this callback.
        unRegister()
        // After unRegister this is null, so each call registers a fresh launcher bound to this
        // call's callBack.
        if (mSignInResult == null) {
            mSignInResult = activity.activityResultRegistry.register(
                TAG, SignInResult()
            ) {
                onGoogleIntent(it, callBack)
            }
        }
        // The input is TAG, which SignInResult.createIntent checks before it builds the Google
        // sign-in intent.
        mSignInResult?.launch(TAG)
    }

    fun logOut(activity: Context) {
        // A client is built if none exists so that signOut has one to act on; it is then dropped,
        // so the next sign-in builds a new one.
        mGoogleSignInClient = mGoogleSignInClient ?: createGoogleSign(activity)
        mGoogleSignInClient?.signOut()
        mGoogleSignInClient = null
    }

    private fun unRegister() {
        mSignInResult?.unregister()
        mSignInResult = null
    }

    private fun onGoogleIntent(
        data: Intent?,
        callBack: (data: AuthData) -> Unit
    ) {
        // Unregistering first frees the TAG key in the registry, so a later onAuth can register
        // again.
        unRegister()
        try {
            onParseGoogleIntent(data, callBack)
        } catch (e: Exception) {
            e.printStackTrace()
            // Only an ApiException gets a toast; other exceptions are just printed. NETWORK_ERROR
            // adds a no-network line, and any other status appends its code.
            if (e is com.google.android.gms.common.api.ApiException) {
                ToastView.toastInfo(
                    TinsContext.getContext(),
                    when (e.statusCode) {
                        CommonStatusCodes.NETWORK_ERROR -> TinsContext.getContext().getString(R.string.app_16_login_auth_failure) +
                                "\n" + TinsContext.getContext().getString(R.string.app_16_str_not_network)
                        else -> TinsContext.getContext().getString(R.string.app_16_login_auth_failure) +
                                "failed code=${e.statusCode}"
                    }
                )
            }
        }
    }

    private fun onParseGoogleIntent(
        data: Intent?,
        callBack: (data: AuthData) -> Unit
    ) {
        val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
        // getResult rethrows a failed task's ApiException, which onGoogleIntent catches.
        val account = task.getResult(com.google.android.gms.common.api.ApiException::class.java)
        // The account id goes in the second field and the display name in the last, the third is
        // left empty, and null values become empty strings.
        callBack(
            AuthData(
                "google",
                account.id ?: "",
                "",
                account.displayName ?: "",
            )
        )
    }

    private fun createGoogleSign(activity: Context): GoogleSignInClient {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestEmail()
            .build()
        // Build a GoogleSignInClient with the options specified by gso.
        return GoogleSignIn.getClient(activity, gso)
    }

    /**
     * Maps the String input to an Intent, and turns any result code other than RESULT_OK into an
     * empty Intent instead of passing on the returned one.
     */
    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            if (input == TAG) {
                // Falls back to an empty Intent if the client gives no sign-in intent.
                return createGoogleSignInIntent(context) ?: Intent()
            }
            return Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return if (resultCode != Activity.RESULT_OK) {
                Intent()
            } else {
                intent
            }
        }
    }

    private fun createGoogleSignInIntent(context: Context): Intent? {
        mGoogleSignInClient = mGoogleSignInClient ?: createGoogleSign(context)
        return mGoogleSignInClient?.signInIntent
    }
}
