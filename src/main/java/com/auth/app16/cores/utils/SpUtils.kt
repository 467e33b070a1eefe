/*
 * The SDK's own small settings file (SharedPreferences "app16_profile"): string values by key,
 * written at once, kept across restarts.
 */
package com.auth.app16.cores.utils

import android.content.Context
import android.content.SharedPreferences
import com.auth.app16.cores.tins_context.TinsContext

class SpUtils private constructor() {

    private fun prefs(): SharedPreferences =
        TinsContext.getContext().getSharedPreferences("app16_profile", Context.MODE_PRIVATE)

    fun getCustomAppProfile(key: String): String = prefs().getString(key, "") ?: ""

    fun addCustomAppProfile(key: String, value: String) {
        prefs().edit().putString(key, value).commit()
    }

    companion object {
        private val instance = SpUtils()

        @JvmStatic
        fun getInstance(): SpUtils = instance
    }
}
