/*
 * One menu row of the profile page, read by Gson from "/userMainCenter". id chooses what a tap
 * does; url and type serve the rows opened as web pages. toMap turns the row into JSON and parses
 * it back as a Map keyed by the serialized names, which the web rows send as parameters.
 */
package com.auth.app16.sdk.donate.sub_page.profile

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class UserProfileFun(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("images") val images: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("type") val type: String? = null
) {
    fun toMap() = GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>
}
