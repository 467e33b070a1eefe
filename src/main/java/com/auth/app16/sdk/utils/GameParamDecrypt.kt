/*
 * Builds the request map for each SDK call. Fixed device, login and game fields, the caller's
 * params and the role info are merged into one TreeMap whose key order is picked at random per
 * call. Its concatenated values are signed, and a few signing-only keys are removed. The rest is
 * encrypted as JSON under keys derived from the configured game id and key, giving a map of game,
 * sign and data.
 */
package com.auth.app16.sdk.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.utils.ApiCrypter
import com.auth.app16.cores.utils.AppInfo
import com.auth.app16.cores.utils.DeviceUtil
import com.auth.app16.cores.utils.MD5Util
import com.auth.app16.cores.utils.TinsParamDecrypt
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.semblance.LSemblanceHelper
import com.google.gson.Gson

import java.util.TreeMap
import java.util.WeakHashMap

class GameParamDecrypt : TinsParamDecrypt() {

    override fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any> {
        Log.d(TAG, "onEncrypt: url $url")
        Log.d(TAG, "onEncrypt: token set ${!AuthInfo.getToken().isNullOrEmpty()}")
        val gson = Gson()
        val map: MutableMap<String, Any> = mutableMapOf()
        map.putAll(param)

        // rand is 0 to 9; its parity picks the key order below, and it is also stored in the map,
        // so it travels inside the encrypted data.
        val rand = (Math.random() * 10).toInt()


        // 按 rand 的奇偶决定升序或降序排列
        val comparator = Comparator<String> { o1, o2 ->
            var o1 = o1
            var o2 = o2
            if (o1 == null) {
                o1 = ""
            }
            if (o2 == null) {
                o2 = ""
            }
            if (rand % 2 == 0) o1.compareTo(o2) else o2.compareTo(o1)
        }

        val treeMap: TreeMap<String, String> = TreeMap(comparator)


        if (AppHolder16.isDebug()) {
            treeMap[" isdebug"] = "1"
        }

        if (AppHolder16.userEvent().isLogOut()) {
            //游客状态 传 is_tourist 标识
            treeMap["idfaOnly"] = DeviceUtil.getUUID(AppHolder16.getContext())
            treeMap["is_tourist"] = "1"
        }

        if (AppHolder16.isTest().isNotEmpty()) {
            treeMap["isTest"] = "1"
        }

        treeMap["language"] = AppHolder16.locale().toString()
        treeMap["rand"] = "${rand}"




        //渠道信息
        treeMap["aps"] = AppInfo.gameChanel(TinsContext.getContext())
        // 设备信息
        treeMap["device"] = DeviceUtil.getUUID(TinsContext.getContext())

        treeMap["idfa"] = DeviceUtils.getUniqueDeviceId()

        // Put in map rather than treeMap, but map is copied into treeMap further down, so for
        // these two urls it still reaches the signed and encrypted fields.
        if (url == "/auth" || url == "/authorize") {//只有鉴权接口携带这个参数
            map["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }


        //游戏id，不同游戏value值不同（根据实际填写游戏信息）
        treeMap["game"] = AppHolder16.getConfigurator().gameId ?: ""
        treeMap["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        treeMap["imei"] = DeviceUtil.getUUID(TinsContext.getContext())
        //手机品牌
        treeMap["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        //手机型号
        treeMap["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        treeMap["androidVersion"] = Build.VERSION.SDK_INT.toString()
        treeMap["sdkVersion"] = AppInfo.gameVersion(TinsContext.getContext())
        treeMap["key"] = AppHolder16.getConfigurator().gameKey

        //sdk action 行为type
        treeMap["action"] = url
        // encrypt数据是否加密 1 加密 0 不加密
        treeMap["encrypt"] = "1"
        treeMap["uid"] = AuthInfo.getUserid()
        treeMap["token"] = AuthInfo.getToken()
        // Caller params are copied after the fixed fields, so a param with the same key replaces
        // them; role info is copied next and replaces both.
        map.forEach {
            treeMap[it.key] = "${it.value}"
        }
        LSemblanceHelper.getInstance().roleInfo().forEach {
            treeMap[it.key] = "${it.value}"
        }


        // Written last, so no param or role entry can override this timestamp, which is in
        // seconds.
        treeMap["time"] = (System.currentTimeMillis() / 1000).toString()


        // Values are joined in the comparator's order with no separators: with rand 4 the keys
        // ascend and with rand 5 they descend, so the same fields give a different sign.
        val signStr = StringBuilder()
        treeMap.values.forEach {
            signStr.append(it)
        }
        val encodeSign: String = Base64.encodeToString(signStr.toString().toByteArray(), Base64.DEFAULT)
        // Base64.DEFAULT breaks lines every 76 characters; the breaks are stripped before this
        // string is hashed into sign.
        val replace = encodeSign.replace("\n", "")

        // action, key and game count toward the sign but are left out of the encrypted JSON; game
        // is sent in plain in the returned map.
        treeMap.remove("action")
        treeMap.remove("key")
        treeMap.remove("game")

        //对整个项加密，放到body


        val json = gson.toJson(treeMap)

        var dataSign = ""

        try {
            val mGameIdCry = MD5Util.toMd5(AppHolder16.getConfigurator().gameId)
            Log.d(TAG, "onEncrypt: mGameIdCry $mGameIdCry")
            // The IV is characters 8 to 23 of the game id digest, 16 characters; if the digest has
            // 24 characters or fewer, or encryption throws, data is sent as an empty string.
            if (mGameIdCry.length > 24) {
                dataSign = ApiCrypter.encrypt(
                    json,
                    MD5Util.toMd5(AppHolder16.getConfigurator().gameKey),
                    mGameIdCry.substring(8, 24)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "onEncrypt: dataSign $dataSign")
        return WeakHashMap<String, Any>().apply {
            putAll(
                mapOf(
                    "game" to AppHolder16.getConfigurator().gameId,
                    "sign" to MD5Util.toMd5(replace),
                    "data" to dataSign
                )
            )
        }
    }

    /**
     * Returns gameId, then scrambled characters, then randomIndex. Example: with index 3,
     * randomString "abc", randomIndex 0 and tag "T", the reversed list [c,b,a] becomes [T,b,a],
     * joins to "Tba" and reverses to "abT", giving gameId + "abT0". A tag of several characters
     * ends up reversed. source needs at least 8 characters because index can reach 8.
     */
    override fun generateKey(tag: String): String {
        val sb = StringBuilder(AppHolder16.getConfigurator().gameId)
        val index = (2..8).random()
        val randomString = source.toList().shuffled().subList(0, index).joinToString("")
        val randomIndex = (0 until index).random()
        val chars = randomString.reversed().map { it.toString() }.toMutableList()
        chars[randomIndex] = tag
        sb.append(chars.joinToString("").reversed())
        sb.append(randomIndex)
        return sb.toString()

    }

    companion object {
        private const val TAG = "GameParamDecrypt"
    }
}
