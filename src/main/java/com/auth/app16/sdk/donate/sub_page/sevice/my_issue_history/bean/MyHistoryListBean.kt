/*
 * The Gson model of one page of /serviceWorkOrderList.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.bean

import com.google.gson.annotations.SerializedName

data class MyHistoryListBean(
    @SerializedName("list") val list: List<MyHistoryBean>? = null
)
