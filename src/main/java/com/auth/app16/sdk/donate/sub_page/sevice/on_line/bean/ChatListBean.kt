/*
 * Holds one chat message that Gson fills from the listed keys; keys missing from the JSON keep
 * their defaults, such as an empty string or uiPos of -1. String codes are read through the
 * boolean helpers, and only uiPos, isRead, isReadContent and video can be reassigned afterwards.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean

import com.google.gson.annotations.SerializedName

open class ChatListBean {
    /**
     * 当前条数在列表中的位次
     */
    @SerializedName("uiPos")
    var uiPos = -1

    @SerializedName("chat_id")
    val chatId: String = ""

    /**
     * 询问的用户id
     */
    @SerializedName("userid")
    val userId = ""

    /**
     * 接受消息的用户
     */
    @SerializedName("touid")
    val touId = ""

    /**
     * 内容
     */
    @SerializedName("content")
    val content: String = ""


    /**
     * 客服头像
     */
    @SerializedName("avatarImages")
    val avatarImages: String? = null

    /**
     * 由谁回复
     */
    @SerializedName("aname")
    val serviceNick: String = ""

    @SerializedName("date")
    val dateStr: String = ""

    /**
     * 是否是客户端的消息
     * 1是
     */
    @SerializedName("isuser")
    val isUser: String? = ""


    /**
     * Only the exact string "1" counts, so null, empty or any other value means the message is not
     * from the user.
     */
    fun isOnUserId(): Boolean {
        return isUser == "1"
    }

    /**
     * 是否已读
     * 0,未读
     * 1.已读
     */
    @SerializedName("isread")
    var isRead: String = ""

    /**
     * Only "0" counts as unread, so the default empty string is treated as neither read nor
     * unread.
     */
    fun isUnRead(): Boolean {
        return isRead == "0"
    }


    /**
     * The getters below map "0" to text, "1" to image, "2" to video, "3" to a normal question and
     * "4" to isEmj; any other code matches none of them.
     */
    @SerializedName("contenttype")
    val contentType: String = ""


    /**
     * 是否是自动回复的内容
     */
    val isMoreQuest: Boolean get() = questionId != "0"


    /**
     * 提问的id，数字
     */
    @SerializedName("question_id")
    val questionId: String = ""

    /**
     * 端上增加检测是否已读
     */
    @SerializedName("isreadContent")
    var isReadContent: String = ""

    /**
     * 检测是否是视频
     */
    @SerializedName("video")
    var video: String? = null
    /**
     * 视频
     */
    val isVideo: Boolean get() = contentType == "2"

    /**
     * 这里的是普通问题
     */
    val isNorQuestion:Boolean get() = contentType == "3"

    /**
     * todo 可能的表情包
     */
    val isEmj:Boolean get() = contentType == "4"




    /**
     * 是否是图片
     */
    val isImg: Boolean get() = contentType == "1"

    /**
     * 是否是文本
     */
    val isTxt: Boolean get() = contentType == "0"

    /**
     * 增加标题与描述信息
     */
    @SerializedName("title")
    val title: String = ""

    @SerializedName("description")
    val description: String = ""

    /**
     * 消息id，类型转换为long
     */
    fun chatIdNum(): Long {
        // toLong throws on a non-numeric id, so "" or "abc" return 0 after the stack trace is
        // printed, while "42" returns 42.
        var t = 0L
        try {
            t = chatId.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            t = 0
        }
        return t
    }

}
