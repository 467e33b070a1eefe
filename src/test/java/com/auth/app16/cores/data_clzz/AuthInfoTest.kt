/*
 * Checks under Robolectric that a saved login persists through SharedPreferences. After a reload
 * from disk the userid and token are still read back, and signing out keeps the account in the
 * saved list.
 */
package com.auth.app16.cores.data_clzz

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthInfoTest {

    @Test
    fun savedUserAndAccountsSurviveAReloadFromDiskAndSignOutKeepsTheAccount() {
        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"7","token":"t7","user":"ann"}""", AuthUser::class.java))

        // What a new process sees: the preferences read again from their file.
        val base = RuntimeEnvironment.getApplication().baseContext
        base.javaClass.getMethod("reloadSharedPreferences").invoke(base)

        assertEquals("7", AuthInfo.getUserid())
        assertEquals("t7", AuthInfo.getToken())
        AuthInfo.exitLogin()
        assertTrue(AuthInfo.isLoginOut())
        // The account list still holds "ann" after exitLogin, so signing out clears the session
        // but not the account.
        assertEquals(listOf("ann"), AuthInfo.getAccountList().map { it.user })
    }
}
