/*
 * A Gson-mapped banner of the service page. type "web" opens url in a browser and "webview" in the
 * SDK's web panel; toMap turns the entry into the parameters added to that url.
 */
package com.auth.app16.sdk.donate.sub_page.sevice

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class ServiceBannerModel(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("type") val type: String? = null,
    @SerializedName("url") val url: String = "",
    @SerializedName("images") val images: String = ""
) {
    @Suppress("UNCHECKED_CAST")
    fun toMap() = GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any?>
}
