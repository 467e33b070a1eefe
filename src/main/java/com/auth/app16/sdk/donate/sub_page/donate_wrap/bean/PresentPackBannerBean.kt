/*
 * A Gson-mapped banner entry that reads its fields by their serialized names. toMap turns the
 * entry into JSON and parses it back as a Map keyed by those names.
 */
package com.auth.app16.sdk.donate.sub_page.donate_wrap.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

/**
 * 轮播图Bean
 */
data class PresentPackBannerBean(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("images") val images: String,
    @SerializedName("packageName") val packageName: String
) {
    fun toMap() = GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>

    companion object {
        const val web = "web"
        const val app = "app"
        const val web_view = "webview"
    }
}
