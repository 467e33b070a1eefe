/*
 * What a third-party sign-in hands back: the provider type ("facebook", "google", "line"...), the
 * user's id with that provider, the provider's token if any and the display name. mEvent tells
 * which request asked for it. Serializable, as it travels in intents.
 */
package com.auth.app16.cores.utils.otherlogin

import java.io.Serializable

class AuthData(
    val mType: String,
    val mOpenID: String,
    val mToken: String? = null,
    name: String = ""
) : Serializable {

    val mNickName: String = name

    var mEvent: String = ""
}
