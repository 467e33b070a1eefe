/*
 * Lets DataRepository read the chats shown on screen and hand back new messages, read states and
 * older history.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util

import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean

internal interface DataRepositoryCallback {
    fun refreshReadList(map: Map<String, String>)
    /**
     * chatListUnRead and lastChat feed each poll request; firstChat feeds history requests.
     */
    val chatListUnRead: List<ChatListBean>?
    val firstChat: ChatListBean?
    val lastChat: ChatListBean?
    fun chatListLooper(ls: List<OnLineMsgBean>)
    fun chatList(ls: List<OnLineMsgBean>)
    fun chatFormer(ls: List<OnLineMsgBean>)
}
