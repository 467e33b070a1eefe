/*
 * The envelope of every server reply: {"code": 200, "message": "...", "data": ...}. Code 200 is a
 * success and data holds the answer (an object, a list, a string or nothing); any other code is a
 * failure whose message tells why.
 */
package com.auth.app16.cores.api_helper

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class DataFrameEntity(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: JsonElement? = null
) {
    companion object {
        const val CODE_SUCCESS = 200
    }
}
