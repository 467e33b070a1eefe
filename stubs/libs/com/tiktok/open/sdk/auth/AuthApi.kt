/*
 * Stand-in of TikTok's sign-in (no TikTok SDK is served here). getAuthIntent opens TikTokAuthActivity,
 * which signs in the account named by a setting of the host app (system property or manifest
 * meta-data "tiktok_stub_open_id", required, and "tiktok_stub_display_name") and answers RESULT_OK
 * with a one-time auth code, or RESULT_CANCELED when no account is set. TikTokOpenApi trades the
 * code for the token answer (JSON) and the token for the display name, and keeps the session until
 * logout.
 */
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import org.json.JSONObject
import java.util.UUID

class AuthResponse(val authCode: String, val grantedPermissions: String)

object AuthApi {
    internal const val EXTRA_CODE = "tiktok_stub_code"
    internal const val EXTRA_SCOPE = "tiktok_stub_scope"

    @JvmStatic
    fun getAuthIntent(context: Context, scope: String): Intent =
        Intent(context, TikTokAuthActivity::class.java).putExtra(EXTRA_SCOPE, scope)

    /** The answer a RESULT_OK intent carries, or null. */
    @JvmStatic
    fun getAuthResponseFromIntent(intent: Intent?): AuthResponse? {
        val code = intent?.getStringExtra(EXTRA_CODE) ?: return null
        return AuthResponse(code, intent.getStringExtra(EXTRA_SCOPE).orEmpty())
    }
}

object TikTokOpenApi {
    internal const val PREFS = "tiktok_stub_session"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The token answer for an auth code (used once), or null for an unknown code. */
    @JvmStatic
    fun accessToken(context: Context, authCode: String): String? {
        val grant = prefs(context).getString("code $authCode", null)?.let { JSONObject(it) } ?: return null
        val token = UUID.randomUUID().toString()
        prefs(context).edit().remove("code $authCode").putString("token $token", grant.toString()).apply()
        return JSONObject().put("open_id", grant.getString("open_id")).put("scope", grant.getString("scope"))
            .put("access_token", token).put("expires_in", 86400L).put("refresh_token", UUID.randomUUID().toString())
            .put("refresh_expires_in", 31536000L).put("token_type", "Bearer").toString()
    }

    @JvmStatic
    fun displayName(context: Context, accessToken: String): String? =
        prefs(context).getString("token $accessToken", null)?.let { JSONObject(it).optString("display_name") }

    @JvmStatic
    fun logout(context: Context) {
        prefs(context).edit().clear().apply()
    }
}

class TikTokAuthActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val openId = setting("tiktok_stub_open_id")
        if (openId.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            val code = UUID.randomUUID().toString()
            val scope = intent.getStringExtra(AuthApi.EXTRA_SCOPE).orEmpty()
            getSharedPreferences(TikTokOpenApi.PREFS, MODE_PRIVATE).edit().putString("code $code", JSONObject()
                .put("open_id", openId).put("scope", scope).put("display_name", setting("tiktok_stub_display_name")).toString()).apply()
            setResult(RESULT_OK, Intent().putExtra(AuthApi.EXTRA_CODE, code).putExtra(AuthApi.EXTRA_SCOPE, scope))
        }
        finish()
    }

    private fun setting(name: String): String = System.getProperty(name)
        ?: packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.get(name)?.toString()
        ?: ""
}
