package com.auth.app16.cores.api_helper

import android.util.Base64
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.jin_equips.TinsEquips
import com.auth.app16.cores.utils.ApiCrypter
import com.auth.app16.cores.utils.MD5Util
import com.auth.app16.cores.utils.TinsParamDecrypt
import com.google.gson.Gson
import java.util.TreeMap

/**
 * The signing steps of the SDK's GameParamDecrypt, without the device and role fields it takes from
 * AppHolder16 (which compiles only with the whole SDK): sorted map, sign, encrypted data.
 */
class TestParamDecrypt : TinsParamDecrypt() {

    override fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any> {
        val equips = TinsEquips.getInstance()
        val rand = (0..9).random()
        val map = TreeMap<String, String>(if (rand % 2 == 0) naturalOrder() else reverseOrder())
        map["rand"] = "$rand"
        map["game"] = equips.gameId
        map["key"] = equips.gameKey
        map["action"] = url
        map["uid"] = AuthInfo.getUserid()
        map["token"] = AuthInfo.getToken()
        param.forEach { map[it.key] = "${it.value}" }
        map["time"] = (System.currentTimeMillis() / 1000).toString()
        val sign = Base64.encodeToString(map.values.joinToString("").toByteArray(), Base64.DEFAULT).replace("\n", "")
        map.remove("action")
        map.remove("key")
        map.remove("game")
        val data = ApiCrypter.encrypt(
            Gson().toJson(map), MD5Util.toMd5(equips.gameKey), MD5Util.toMd5(equips.gameId).substring(8, 24)
        )
        return mapOf("game" to equips.gameId, "sign" to MD5Util.toMd5(sign), "data" to data)
    }

    override fun generateKey(tag: String): String = tag
}
