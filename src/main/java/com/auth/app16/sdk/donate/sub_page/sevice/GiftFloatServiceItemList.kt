/*
 * One row of the service list. id picks what a tap does ("1" history, "2" help questions, "3" and
 * "5" copy and open another app, others copy). msgNum counts unread messages: the row shows its
 * unread mark while it is above 0, and resetMsgPos clears it once the row has been opened.
 */
package com.auth.app16.sdk.donate.sub_page.sevice

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceItemList(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("images") val images: String? = null,
    @SerializedName("msgNum") var msgNum: Int = 0
) {
    val isOnMessage: Boolean get() = msgNum > 0

    fun resetMsgPos() {
        msgNum = 0
    }
}
