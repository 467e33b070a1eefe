/*
 * Describes a customer-service session as Gson fills it: serving and resolved flags, work_id,
 * queue text, media and a polling interval. Helper methods turn the raw strings and ints into
 * booleans and numbers, and the companion constants hold the same state codes that onWaiting,
 * isHanding and isHandOver compare against.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean

import com.google.gson.annotations.SerializedName

open class OnLineBean {
    /***
     * 是否正在服务中
     */
    @SerializedName("isServering")
    var isService = 0
        private set

    /**
     * 当前客服是否已解决了问题
     * 1：是
     */
    @SerializedName("isServered")
    var isServiced: Int = 0
        private set

    /**
     * 构建用作解决的媒体资源
     */
    @SerializedName("media")
    var media: List<String>? = null
        private set

    /**
     * 工单id
     */
    @SerializedName("work_id")
    val work_id: String = ""


    /**
     * 会话内容
     */
    @SerializedName("content")
    val content: String = ""

    /**
     * 状态
     * 0 等待状态
     * 1 处理中
     * 2 处理完毕
     */
    @SerializedName("state")
    val state: String = ""


    @SerializedName("stateName")
    val stateName: String = ""

    /**
     * 时间戳
     */
    @SerializedName("date")
    val date: String = ""

    /**
     * 排队状态内容
     */
    @SerializedName("queueContent")
    val queueContent: String = ""

    /**
     * 轮询的间隔，秒
     */
    @SerializedName("loopTime")
    val loopTime: String = ""


    fun onWaiting(): Boolean {
        return state == state_unhanding
    }

    fun isHanding(): Boolean {
        return state == state_handing
    }

    fun isHandOver(): Boolean {
        return state == state_handed
    }

    /**
     * 服务是否结束
     */
    val isServiceEnded: Boolean get() = serviceEndUp()

    /**
     * isServiceEnded delegates here, so both are true only when isServiced equals 1.
     */
    fun serviceEndUp(): Boolean {
        return isServiced == 1
    }

    /**
     * A null media list becomes an empty list, so callers can iterate without checking for null.
     */
    fun mediaLs(): List<String> {
        return media ?: emptyList()
    }

    /**
     * 获取轮询时间间隔
     */
    fun onLoopTime(): Long {
        // A non-numeric loopTime, including the default empty string, falls back to 2, while a
        // parsed value such as "5" is returned unchanged, even if it is 0 or negative.
        var t: Long = 0
        try {
            t = loopTime.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            t = 2
        }
        return t
    }

    companion object {
        const val state_unhanding = "0"
        const val state_handing = "1"
        const val state_handed = "2"

    }
}
