/*
 * The Gson model of /serviceQuestionList: the help questions, each with its id and title.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueListBean(
    @SerializedName("list") val list: List<IssueBean> = emptyList()
)

data class IssueBean(
    @SerializedName("question_id") val questionId: String = "",
    @SerializedName("title") val title: String = ""
)
