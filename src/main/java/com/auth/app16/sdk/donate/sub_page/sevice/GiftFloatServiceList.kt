/*
 * The Gson model of /serviceMainList and /serviceMainListNew: the service rows, an optional banner
 * carousel and a single fallback banner image shown when the carousel is empty.
 */
package com.auth.app16.sdk.donate.sub_page.sevice

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceList(
    @SerializedName("list") val list: List<GiftFloatServiceItemList> = emptyList(),
    @SerializedName("bannerLs") val bannerLs: List<ServiceBannerModel>? = null,
    @SerializedName("banner") val banner: String? = null
)
