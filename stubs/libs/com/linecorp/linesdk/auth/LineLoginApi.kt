/*
 * Stand-in of the LINE SDK's sign-in (com.linecorp.linesdk.auth). getLoginIntent opens
 * LineAuthenticationActivity, which signs in the LINE account named by a setting of the host app:
 * the system property or manifest meta-data "line_stub_user_id" (required) and
 * "line_stub_display_name". It answers RESULT_OK with SUCCESS and that profile, or with
 * INTERNAL_ERROR when the channel id or the account is missing, and records the session per
 * channel for LineApiClient.logout.
 */
package com.linecorp.linesdk.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope

class LineAuthenticationParams private constructor(val scopes: List<Scope>) {
    class Builder {
        private var scopes: List<Scope> = emptyList()
        fun scopes(scopes: List<Scope>) = apply { this.scopes = scopes }
        fun build() = LineAuthenticationParams(scopes)
    }
}

class LineLoginResult(val responseCode: LineApiResponseCode, val lineProfile: LineProfile?)

object LineLoginApi {
    internal const val EXTRA_CHANNEL = "line_stub_channel"
    internal const val EXTRA_CODE = "line_stub_code"
    internal const val EXTRA_USER_ID = "line_stub_user_id"
    internal const val EXTRA_DISPLAY_NAME = "line_stub_display_name"
    internal const val PREFS = "line_stub_sessions"

    @JvmStatic
    fun getLoginIntent(context: Context, channelId: String, params: LineAuthenticationParams): Intent =
        Intent(context, LineAuthenticationActivity::class.java).putExtra(EXTRA_CHANNEL, channelId)

    @JvmStatic
    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult {
        val code = intent?.getStringExtra(EXTRA_CODE)
            ?: return LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null)
        val responseCode = LineApiResponseCode.valueOf(code)
        if (responseCode != LineApiResponseCode.SUCCESS) return LineLoginResult(responseCode, null)
        return LineLoginResult(
            responseCode,
            LineProfile(intent.getStringExtra(EXTRA_USER_ID) ?: "", intent.getStringExtra(EXTRA_DISPLAY_NAME) ?: "")
        )
    }
}

class LineAuthenticationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channelId = intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL).orEmpty()
        val userId = setting(LineLoginApi.EXTRA_USER_ID)
        val result = Intent()
        if (channelId.isEmpty() || userId.isEmpty()) {
            result.putExtra(LineLoginApi.EXTRA_CODE, LineApiResponseCode.INTERNAL_ERROR.name)
        } else {
            getSharedPreferences(LineLoginApi.PREFS, MODE_PRIVATE).edit().putString(channelId, userId).apply()
            result.putExtra(LineLoginApi.EXTRA_CODE, LineApiResponseCode.SUCCESS.name)
                .putExtra(LineLoginApi.EXTRA_USER_ID, userId)
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, setting(LineLoginApi.EXTRA_DISPLAY_NAME))
        }
        setResult(RESULT_OK, result)
        finish()
    }

    private fun setting(name: String): String = System.getProperty(name)
        ?: packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.get(name)?.toString()
        ?: ""
}
