/*
 * Signs in with a Google ID through the androidx Credential Manager and reports the result as
 * AuthData. auth builds a GetGoogleIdOption with the server client id from webId, requests a
 * credential on a single-thread executor, then posts success or failure to the main thread. A
 * password or Google ID token credential becomes AuthData for the callback; any other result shows
 * a data-error toast. When no credential exists, handleOnException runs the one-shot mNoCredential
 * hook, which GoogleSdkManager sets before calling auth, so the hook must be set first for that
 * fallback to happen.
 */
package com.auth.app16.sdk.utils.third_auth

import android.content.Context
import android.os.CancellationSignal
import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.LogUtils
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executors

/**
 * Google sign-in through the Credential Manager
 */
class GoogleSdkV2Manager private constructor() {
    /**
     * Created on demand by auth or logOut, and set to null after any get result or a successful
     * clear, so the next call builds a new one.
     */
    private var credentialManager: CredentialManager? = null
    /**
     * Credential Manager callbacks run on this single background thread, so UI work is moved to
     * the main thread.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * One-shot fallback run when no credential is available; onGoogleSignIn clears it after
     * running it.
     */
    var mNoCredential: (() -> Unit)? = null

    fun auth(activity: Context, callBack: (data: AuthData) -> Unit) {
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(activity)
        }

        // Offers every Google account on the device, not only ones that already authorised the
        // app, and lets a single matching account be chosen without a prompt.
        val signInWithGoogleOption = GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(false)
            .setAutoSelectEnabled(true)
            .setServerClientId(webId()).build()
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        val cancellationSignal = CancellationSignal().apply {
            setOnCancelListener {

            }
        }
        credentialManager?.getCredentialAsync(
            activity,
            request,
            cancellationSignal,
            executor,
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                override fun onResult(result: GetCredentialResponse) {
                    // Dropping the manager here means the next auth or logOut creates a new one.
                    credentialManager = null
                    // handleOnResult returns null for an unmapped credential type or a token that
                    // fails to parse, and that case shows a data-error toast instead of calling
                    // back.
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        handleOnResult(result)?.let {
                            callBack(it)
                        } ?: let {
                            ToastView.toastInfo(
                                AppHolder16.getContext(),
                                AppHolder16.getContext().getString(R.string.app_16_data_exception)
                            )
                        }
                    }
                }

                override fun onError(e: GetCredentialException) {
                    credentialManager = null
                    ArchTaskExecutor.getInstance()
                        .executeOnMainThread {
                            handleOnException(activity, e)
                        }
                }
            })
    }

    /**
     * True when webId gives a non-empty string; GoogleSdkManager.auth checks this to choose the
     * Credential Manager flow.
     */
    val isEnabled: Boolean
        get() = webId().isNotEmpty()

    /**
     * Debug builds read the id from AppHolder16.getGoogleClientId; other builds read it from the
     * configurator's apiEntity, giving an empty string when the entity or its field is null.
     */
    private fun webId(): String {
        return if (AppHolder16.isDebug()) {
            AppHolder16.getGoogleClientId()
        } else {
            AppHolder16.getConfigurator().apiEntity?.googleClientId ?: ""
        }
    }

    private fun handleOnResult(result: GetCredentialResponse): AuthData? {
        val credential = result.credential
        if (credential is PasswordCredential) {
            // A saved password puts the id in the second field and the password in the last,
            // leaving the third empty.
            return AuthData("google_v2", credential.id, "", credential.password)
        } else if (credential is CustomCredential) {
            return createAuthDataFromCustomCredential(credential)
        }
        return null
    }

    private fun createAuthDataFromCustomCredential(credential: CustomCredential): AuthData? {
        return try {
            // createFrom throws if the bundle does not hold a Google ID token credential, and the
            // catch turns that into null.
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            // Unlike the GoogleSignIn flow, the third field carries the ID token here.
            AuthData(
                "google_v2",
                googleIdTokenCredential.id,
                googleIdTokenCredential.idToken,
                googleIdTokenCredential.displayName ?: ""
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun handleOnException(activity: Context, e: GetCredentialException) {
        try {
            val errorMessage = e.message ?: ""
            // No saved credential: hand over to the registered fallback sign-in
            if (errorMessage.contains("No credentials available") || e is NoCredentialException) {
                onGoogleSignIn()
            } else {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext()
                        .getString(R.string.app_16_login_auth_failure)
                )
            }
            // These logs run after either branch unless the fallback or the toast throws first.
            LogUtils.d(TAG, "errorMessage ${e.errorMessage}")
            LogUtils.d(TAG, "type ${e.type}")
        } catch (ex: Exception) {
            ex.printStackTrace()
            ToastView.toastInfo(
                AppHolder16.getContext(),
                AppHolder16.getContext()
                    .getString(R.string.app_16_login_auth_failure)
            )
        }
    }

    private fun onGoogleSignIn(){
        mNoCredential?.let {
            it()
        }
        // Cleared after running so a later no-credential error does nothing unless the caller sets
        // the hook again before auth.
        mNoCredential = null
    }

    fun logOut(activity: Context) {
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(activity)
        }
        // clear the user's credential state from all credential providers
        credentialManager?.clearCredentialStateAsync(
            ClearCredentialStateRequest(),
            CancellationSignal(),
            executor,
            object : CredentialManagerCallback<Void?, ClearCredentialException> {
                override fun onResult(result: Void?) {
                    credentialManager = null
                }

                override fun onError(e: ClearCredentialException) {
                    Log.d(TAG, "onError: $e")
                }
            })
    }

    companion object {
        private const val TAG: String = "GoogleSdkV2Manager"

        private var mInstance: GoogleSdkV2Manager? = null

        /**
         * Creates the instance on the first call and returns the same one afterwards; the
         * check-then-set has no locking.
         */
        fun getInstance(): GoogleSdkV2Manager {
            return mInstance ?: let {
                val temp = GoogleSdkV2Manager()
                mInstance = temp
                temp
            }
        }
    }
}
