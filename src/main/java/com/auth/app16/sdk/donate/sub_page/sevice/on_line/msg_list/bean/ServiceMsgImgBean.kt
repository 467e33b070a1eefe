/*
 * List row bean for server image messages. It is a plain class, so equality is by identity, and
 * its itemType is always ServiceMsgImg.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean

import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

class ServiceMsgImgBean(
    @SerializedName(value = "mChatModel") override var mChatModel: ChatListBean?,
) : OnLineMsgBean {
    override val itemType = onItemType()

    companion object {
        fun onItemType() = OnLineMsgBean.ServiceMsgImg
    }
}
