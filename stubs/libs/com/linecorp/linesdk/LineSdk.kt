/*
 * Stand-in of the LINE SDK (com.linecorp.linesdk), which is not served here: the response codes,
 * the scope and the profile that LineSdkManager reads. The sign-in itself is in auth/LineLoginApi.kt.
 */
package com.linecorp.linesdk

enum class LineApiResponseCode { SUCCESS, CANCEL, INTERNAL_ERROR }

class Scope private constructor(val code: String) {
    companion object {
        @JvmField
        val PROFILE = Scope("profile")
    }
}

class LineProfile(val userId: String, val displayName: String)
