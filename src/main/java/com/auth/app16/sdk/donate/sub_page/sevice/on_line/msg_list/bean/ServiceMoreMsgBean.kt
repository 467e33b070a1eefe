/*
 * List row bean for server messages with guided or common questions. Its itemType is always
 * ServiceMoreMsg, and onItemType gives that code without an instance.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean

import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

data class ServiceMoreMsgBean(
    @SerializedName(value = "mChatModel") override var mChatModel: ChatListBean?,
) : OnLineMsgBean {
    override val itemType = onItemType()

    companion object {
        fun onItemType() = OnLineMsgBean.ServiceMoreMsg
    }
}
