/*
 * Pairs one event name with its Adjust token, read by Gson from the "name" and "token" fields.
 */
package com.auth.app16.sdk.analytics.data_pool

import com.google.gson.annotations.SerializedName

data class AdjustTokenBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("token")
    val token: String,
) {
    override fun toString(): String {
        return "AdjustTokenBean(name='$name', token='$token')"
    }
}
