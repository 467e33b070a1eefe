/*
 * One work order of the history list: its number, date, text, state ("0" waiting, "1" in hand,
 * "2" done) with its display name, the avatar of the service agent and the count of messages the
 * user has not read yet.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.bean

import com.google.gson.annotations.SerializedName

data class MyHistoryBean(
    @SerializedName("work_id") val work_id: String? = null,
    @SerializedName("orderNum") val orderNum: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("state") val state: String? = null,
    @SerializedName("stateName") val stateName: String? = null,
    @SerializedName("avatarImages") val avatarImages: String? = null,
    @SerializedName("noreadNum") val noreadNum: Int = 0
) {
    /**
     * The unread badge text, or null when every message has been read.
     */
    fun onReadNum(): String? = if (noreadNum > 0) noreadNum.toString() else null
}
