/*
 * The Gson reply of "/userMainCenter": the user summary that ProfileHeaderView shows and the menu
 * rows of the profile page.
 */
package com.auth.app16.sdk.donate.sub_page.profile

import com.google.gson.annotations.SerializedName

data class UserProfileBean(
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("userid") val userid: String? = null,
    @SerializedName("list") val list: List<UserProfileFun>? = null
)
