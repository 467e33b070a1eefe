/*
 * Holds one contact entry's images, name and description strings, read by Gson from same-named
 * JSON keys.
 */
package com.auth.app16.sdk.discern.view_panel

import com.google.gson.annotations.SerializedName

data class ContactSeverBean(
    @SerializedName("images") val images: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
)
