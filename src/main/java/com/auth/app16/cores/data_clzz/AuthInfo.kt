/*
 * The session kept on the device (SharedPreferences "app16_auth", so it survives restarts): the
 * signed-in user, the accounts signed in before (newest login time last saved on each), and the
 * device id. Nothing is held in memory: every read loads what was last written. Signing out
 * (exitLogin) forgets the user but keeps the saved accounts.
 */
package com.auth.app16.cores.data_clzz

import android.content.Context
import android.content.SharedPreferences
import com.auth.app16.cores.tins_context.TinsContext
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AuthInfo {

    private const val KEY_USER = "login_user"
    private const val KEY_ACCOUNTS = "accounts"
    private const val KEY_UUID = "uuid"

    private val gson = Gson()

    private fun prefs(): SharedPreferences =
        TinsContext.getContext().getSharedPreferences("app16_auth", Context.MODE_PRIVATE)

    @JvmStatic
    fun getLogInUser(): AuthUser? {
        val json = prefs().getString(KEY_USER, null) ?: return null
        return gson.fromJson(json, AuthUser::class.java)
    }

    /**
     * Keeps the user as the signed-in one and puts it, stamped with the current time, in the saved
     * accounts in place of an earlier entry with the same user id. A null user changes nothing.
     */
    @JvmStatic
    fun saveLogInUser(user: AuthUser?) {
        user ?: return
        user.lastLogInTime = System.currentTimeMillis().toString()
        val accounts = getAccountList()
        accounts.removeAll { it.userid == user.userid }
        accounts.add(user)
        prefs().edit()
            .putString(KEY_USER, gson.toJson(user))
            .putString(KEY_ACCOUNTS, gson.toJson(accounts))
            .commit()
    }

    @JvmStatic
    fun isLoginOut(): Boolean = getLogInUser()?.token.isNullOrEmpty()

    @JvmStatic
    fun exitLogin() {
        prefs().edit().remove(KEY_USER).commit()
    }

    @JvmStatic
    fun getUserid(): String = getLogInUser()?.userid ?: ""

    val userid: String
        @JvmName("useridValue") get() = getUserid()

    @JvmStatic
    fun getToken(): String = getLogInUser()?.token ?: ""

    /** The saved accounts (a new list each call; empty when none). */
    @JvmStatic
    fun getAccountList(): MutableList<AuthUser> {
        val json = prefs().getString(KEY_ACCOUNTS, null) ?: return mutableListOf()
        return gson.fromJson<MutableList<AuthUser>>(json, object : TypeToken<MutableList<AuthUser>>() {}.type)
            ?: mutableListOf()
    }

    val accountList: MutableList<AuthUser>
        @JvmName("accountListValue") get() = getAccountList()

    /**
     * Replaces the saved accounts; the signed-in user's entry is taken from the signed-in user, so
     * a list read before the login keeps its newest token and time.
     */
    @JvmStatic
    fun setAccounts(accounts: MutableList<AuthUser>) {
        val user = getLogInUser()
        val list = accounts.map { if (user != null && it.userid == user.userid) user else it }
        prefs().edit().putString(KEY_ACCOUNTS, gson.toJson(list)).commit()
    }

    @JvmStatic
    fun getUuid(): String = prefs().getString(KEY_UUID, "") ?: ""

    @JvmStatic
    fun setUuid(uuid: String) {
        prefs().edit().putString(KEY_UUID, uuid).commit()
    }
}
