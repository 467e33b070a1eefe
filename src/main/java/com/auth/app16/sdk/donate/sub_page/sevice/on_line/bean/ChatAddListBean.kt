package com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * 端上添加数据的list
 */
data class ChatAddListBean(
    @SerializedName("list")
    val list: List<ChatAddBean>
)
