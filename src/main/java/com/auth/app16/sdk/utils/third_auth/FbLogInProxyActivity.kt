/*
 * Shows a centred progress spinner while a Facebook login runs, then returns the outcome to
 * whoever launched it. It expects to be started through userAuth, which sets the "event" extra. It
 * waits for SDK setup by checking again every 800 ms, then registers a login callback with the
 * manager and starts the login. A success returns AuthData with RESULT_OK, while a cancel or an
 * error shows a toast and closes the screen.
 */
package com.auth.app16.sdk.utils.third_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.arch.core.executor.ArchTaskExecutor
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import java.util.Timer
import java.util.TimerTask

class FbLogInProxyActivity : TinBaseActivity() {

    /**
     * Copied into AuthData.mEvent on success, so the caller can tell which request produced the
     * result.
     */
    private var event = ""

    companion object {
        const val user_auth = "user_auth"

        /**
         * Extra key under which the AuthData result is returned.
         */
        const val paramResKey = "accessToken"

        fun userAuth(context: Context) =
            Intent(context, FbLogInProxyActivity::class.java).apply {
                putExtra("event", user_auth)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FrameLayout(this).apply {
            ProgressBar(this@FbLogInProxyActivity).apply {
                // The spinner is a 42 dp square centred in the frame.
                layoutParams = FrameLayout.LayoutParams(
                    SizeUtils.dp2px(42f),
                    SizeUtils.dp2px(42f)
                ).also {
                    it.gravity = Gravity.CENTER
                }
            }.also {
                addView(it)
            }
        }.also { setContentView(it) }

        // A missing extra leaves the event empty.
        event = intent.getStringExtra("event") ?: ""

        initFB()
    }

    private fun initFB() {
        // Waits for the manager's setup the same way the manager's own methods do.
        if (!FaceBookSdkManager.getInstance().isFbInitOver() &&
            FaceBookSdkManager.getInstance().isEnabled()
        ) {
            FaceBookSdkManager.getInstance().initFacebookSdk()
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        // A screen closed meanwhile starts no login.
                        if (!isFinishing) initFB()
                    }
                }
            }, 800L)

            return
        }
        // The callback is registered before login starts, so it is in place when the SDK delivers
        // the result.
        registerFacebookLogIn()
        onFacebookLogIn()
    }

    private fun registerFacebookLogIn() {
        FaceBookSdkManager.getInstance().registerCallback(object : JsFacebookLoginCallBack {
            override fun onSuccess(authData: AuthData) {
                authData.mEvent = event
                onSuccessData(authData)
            }

            override fun onCancel() {
                ToastView.toastInfo(
                    AppHolder16.context,
                    AppHolder16.context.getString(R.string.app_16_login_auth_cancle)
                )
                // Closing without setResult gives RESULT_CANCELED, which the manager's contract
                // turns into an empty Intent.
                finish()
            }

            override fun onError(message: String?) {
                ToastView.toastInfo(
                    AppHolder16.context,
                    "${AppHolder16.context.getString(R.string.app_16_login_auth_failure)}:${message ?: ""}"
                )
                // The toast appends the formatted message from the manager, such as "x(190)".
                finish()
            }

        })
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().login(this)
    }

    private fun onSuccessData(authData: AuthData) {
        Intent().apply {
            putExtra(paramResKey, authData)
        }.also {
            // RESULT_OK makes the contract pass this intent through to onResult.
            setResult(RESULT_OK, it)
            finish()
        }
    }

    @Deprecated("Deprecated in Java", ReplaceWith("super.onActivityResult(requestCode, resultCode, data)"))
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on so the SDK can finish the login and call the registered callback.
        FaceBookSdkManager.getInstance()
            .callbackManager.onActivityResult(requestCode, resultCode, data)
    }

}
