/*
 * One sign-in method of the binding page: id picks the provider ("1" Facebook, "2" LINE,
 * "3" Google, "4" mobile, "5" Twitter), name is shown and sent as login_type, and isLogin() tells
 * which of the two images (logIn or noLogin) the row shows.
 */
package com.auth.app16.sdk.donate.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingList(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("isLogin") private val login: String? = null,
    @SerializedName("logIn") val logIn: String? = null,
    @SerializedName("noLogin") val noLogin: String? = null
) {
    fun isLogin(): String? = login
}
