/*
 * Gson-mapped wrapper holding a content string, empty by default, and a nullable list of
 * ContactSeverBean.
 */
package com.auth.app16.sdk.discern.view_panel

import com.google.gson.annotations.SerializedName

data class ContactSeverBeanWrapper(

  @SerializedName("content") var content: String = "",
  @SerializedName("list") var list: List<ContactSeverBean>? = null

)
