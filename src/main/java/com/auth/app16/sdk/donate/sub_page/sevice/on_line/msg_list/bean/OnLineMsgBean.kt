/*
 * Turns one ChatListBean into the list row bean that matches it. onCreateIndex reads the sender
 * and content flags to pick a type code. onCreate then looks through a fresh set of beans from
 * modelList for the one whose itemType equals that code, and attaches the chat model to it.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean

import com.auth.app16.cores.almost.JinNewMultiItemEntity
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBean

interface OnLineMsgBean : JinNewMultiItemEntity {
    var mChatModel: ChatListBean?

    companion object {
        // Returns null when the code is 0 or no bean reports it. modelList builds new objects on
        // each call, so a returned bean is never shared with an earlier result.
        fun onCreate(it: ChatListBean): OnLineMsgBean? {
            val mi = onCreateIndex(mChatModel = it)
            var mBean: OnLineMsgBean? = null
            modelList().forEach { bean ->
                if (mi == bean.itemType) {
                    mBean = bean
                }
            }
            mBean?.mChatModel = it
            return mBean
        }

        // Messages where isOnUserId is true get codes in the 1000s, others get 2000s or 3000. The
        // first true flag in the order below wins, so a server message with both isMoreQuest and
        // isImg gets 3000, not 2010. A user message with only isEmj, or one with no flag set,
        // stays 0.
        private fun onCreateIndex(
            mChatModel: ChatListBean
        ): Int {
            var mi = 0
            if (mChatModel.isOnUserId()) {
                if (mChatModel.isImg) {
                    //图片
                    mi = UserMsgImg
                } else if (mChatModel.isTxt) {
                    // 文本
                    mi = UserMsg
                } else if (mChatModel.isVideo) {
                    //视频
                    mi = UserVideo
                }
            } else {
                //服务器和管理员回答
                if (mChatModel.isMoreQuest || mChatModel.isNorQuestion) {
                    //多个引导问题 与常见问题
                    mi = ServiceMoreMsg
                } else if (mChatModel.isImg) {
                    //图片
                    mi = ServiceMsgImg
                } else if (mChatModel.isTxt) {
                    // 文本
                    mi = ServiceMsg
                } else if (mChatModel.isEmj) {
                    //表情
                    mi = ServiceMsgEmj
                } else if (mChatModel.isVideo) {
                    //视频
                    mi = ServiceMsgVideo
                }
            }

            return mi
        }

        const val UserMsg = 1000  //用户 消息文本
        const val UserMsgImg = 1010 //用户 消息图片
        const val UserVideo = 1020  //用户 消息视频

        const val ServiceMsg = 2000  //服务 消息文本
        const val ServiceMsgImg = 2010 //服务 消息图片
        const val ServiceMsgVideo = 2020  //服务 消息视频
        const val ServiceMsgEmj = 2030 //服务 消息表情

        const val ServiceMoreMsg = 3000  //服务 消息 问题 列表

        // Each bean here must report a distinct itemType. A new message type needs both a code in
        // onCreateIndex and a bean here, or onCreate returns null for it.
        fun modelList(): List<OnLineMsgBean> {
            return listOf<OnLineMsgBean>(
                UserMsgBean(mChatModel = null), //用户 消息文本
                UserMsgImgBean(mChatModel = null), //用户 消息图片
                UserVideoBean(mChatModel = null), //用户 消息视频
                ServiceMsgBean(mChatModel = null), //服务 消息文本
                ServiceMsgImgBean(mChatModel = null), //服务 消息图片
                ServiceMoreMsgBean(mChatModel = null), //服务 消息 问题 列表
                ServiceMsgVideoBean(mChatModel = null), //服务 消息 视频
                ServiceMsgEmjBean(mChatModel = null), //服务 消息 表情
            )
        }
    }
}
