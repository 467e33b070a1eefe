/*
 * List row bean for server video messages. Its itemType is always ServiceMsgVideo, and onItemType
 * returns the same code without needing an instance.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean

import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

data class ServiceMsgVideoBean(
    @SerializedName(value = "mChatModel") override var mChatModel: ChatListBean?,
) : OnLineMsgBean {
    override val itemType = onItemType()

    companion object {
        fun onItemType() = OnLineMsgBean.ServiceMsgVideo
    }
}
