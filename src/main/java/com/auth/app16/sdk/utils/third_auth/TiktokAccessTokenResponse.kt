/*
 * Gson model of a TikTok token response. Each JSON key is mapped through @SerializedName, so
 * "open_id" fills openid. Both expiry fields are read as Long.
 */
package com.auth.app16.sdk.utils.third_auth

import com.google.gson.annotations.SerializedName

data class TiktokAccessTokenResponse(
    @SerializedName("open_id") val openid: String,
    @SerializedName("scope") val scope: String,
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("refresh_expires_in") val refreshExpiresIn: Long,
    @SerializedName("token_type") val tokenType: String,
)
