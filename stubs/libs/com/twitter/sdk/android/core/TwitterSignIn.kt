/*
 * Stand-in of Twitter's sign-in (no Twitter SDK is served here). getLoginIntent opens
 * TwitterAuthActivity, which signs in the account named by a setting of the host app: the system
 * property or manifest meta-data "twitter_stub_user_id" (required) and "twitter_stub_name". It
 * answers RESULT_OK with that user id, a new token and the name, or RESULT_CANCELED when no account
 * is set, and keeps the session until logout.
 */
package com.twitter.sdk.android.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import java.util.UUID

class TwitterSession(val userId: String, val authToken: String, val userName: String)

object TwitterSignIn {
    internal const val EXTRA_USER_ID = "twitter_stub_user_id"
    internal const val EXTRA_NAME = "twitter_stub_name"
    internal const val EXTRA_TOKEN = "twitter_stub_token"
    internal const val PREFS = "twitter_stub_session"

    @JvmStatic
    fun getLoginIntent(context: Context): Intent = Intent(context, TwitterAuthActivity::class.java)

    /** The session a RESULT_OK answer carries, or null. */
    @JvmStatic
    fun getSessionFromIntent(intent: Intent?): TwitterSession? {
        val userId = intent?.getStringExtra(EXTRA_USER_ID) ?: return null
        return TwitterSession(userId, intent.getStringExtra(EXTRA_TOKEN).orEmpty(), intent.getStringExtra(EXTRA_NAME).orEmpty())
    }

    @JvmStatic
    fun logout(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}

class TwitterAuthActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userId = setting(TwitterSignIn.EXTRA_USER_ID)
        if (userId.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            val token = UUID.randomUUID().toString()
            getSharedPreferences(TwitterSignIn.PREFS, MODE_PRIVATE).edit().putString(userId, token).apply()
            setResult(RESULT_OK, Intent().putExtra(TwitterSignIn.EXTRA_USER_ID, userId)
                .putExtra(TwitterSignIn.EXTRA_TOKEN, token).putExtra(TwitterSignIn.EXTRA_NAME, setting(TwitterSignIn.EXTRA_NAME)))
        }
        finish()
    }

    private fun setting(name: String): String = System.getProperty(name)
        ?: packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.get(name)?.toString()
        ?: ""
}
