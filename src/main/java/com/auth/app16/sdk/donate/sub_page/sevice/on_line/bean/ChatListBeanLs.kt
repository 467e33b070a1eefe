/*
 * Wraps one page of messages, an untyped readList, a dataTime integer and optional session info.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean

import com.google.gson.annotations.SerializedName

data class ChatListBeanLs(
    @SerializedName("list")
    val list: List<ChatListBean>?,

    /**
     * 用于标识已经读的信息
     */
    @SerializedName("readList")
    val readList: Any? = null,

    @SerializedName("dataTime")
    val dataTime: Int,

    @SerializedName("info")
    var info: OnLineBean? = null
)
