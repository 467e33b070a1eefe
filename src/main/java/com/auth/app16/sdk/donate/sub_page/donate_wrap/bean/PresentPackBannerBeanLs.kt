/*
 * The Gson wrapper that reads banner entries from the "list" field.
 */
package com.auth.app16.sdk.donate.sub_page.donate_wrap.bean

import com.google.gson.annotations.SerializedName

data class PresentPackBannerBeanLs(@SerializedName("list") val list: List<PresentPackBannerBean>)
