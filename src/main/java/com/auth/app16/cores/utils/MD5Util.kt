/*
 * MD5 digests as lower-case hex (32 characters); a null input is hashed as nothing and gives "".
 */
package com.auth.app16.cores.utils

import java.security.MessageDigest

object MD5Util {

    @JvmStatic
    fun toMd5(text: String?): String {
        if (text == null) {
            return ""
        }
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
