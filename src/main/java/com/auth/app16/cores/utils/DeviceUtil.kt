/*
 * The device's id for the server: MD5 of the Android ID, or of a random UUID where there is none,
 * made once and kept in AuthInfo (so it survives restarts).
 */
package com.auth.app16.cores.utils

import android.content.Context
import android.provider.Settings
import com.auth.app16.cores.data_clzz.AuthInfo
import java.util.UUID

object DeviceUtil {

    @JvmStatic
    fun getUUID(context: Context): String {
        val saved = AuthInfo.getUuid()
        if (saved.isNotEmpty()) {
            return saved
        }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val uuid = MD5Util.toMd5(if (androidId.isNullOrEmpty()) UUID.randomUUID().toString() else androidId)
        AuthInfo.setUuid(uuid)
        return uuid
    }
}
