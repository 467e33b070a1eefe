/*
 * Encrypts a request's data for the server: AES in CBC mode with PKCS5 padding, the key being the
 * bytes of the given text (the 32 hex characters of MD5(game key), so AES-256) and the IV the bytes
 * of the given 16 characters; the result is Base64 without line breaks. Throws on bad key or IV.
 */
package com.auth.app16.cores.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object ApiCrypter {

    @JvmStatic
    fun encrypt(data: String, key: String, iv: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        )
        return Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
