/*
 * Stand-in of the LINE SDK's API client (com.linecorp.linesdk.api): logout ends the session that
 * the stand-in sign-in (auth/LineLoginApi.kt) recorded for the channel.
 */
package com.linecorp.linesdk.api

import android.content.Context
import com.linecorp.linesdk.auth.LineLoginApi

class LineApiClientBuilder(private val context: Context, private val channelId: String) {
    fun build() = LineApiClient(context.applicationContext, channelId)
}

class LineApiClient internal constructor(private val context: Context, private val channelId: String) {
    fun logout() {
        context.getSharedPreferences(LineLoginApi.PREFS, Context.MODE_PRIVATE).edit().remove(channelId).apply()
    }
}
