/*
 * One question with its answer, listed under the sign-in methods of the binding page.
 */
package com.auth.app16.sdk.donate.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingQuestion(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null
)
