/*
 * The Gson reply of "/accountList": the sign-in methods that can be bound to the account and the
 * questions shown under them.
 */
package com.auth.app16.sdk.donate.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingData(
    @SerializedName("list") val list: List<AccountBandSettingList>? = null,
    @SerializedName("questionList") val questionList: List<AccountBandSettingQuestion>? = null
)
