/*
 * Wraps an optional OnLineBean under the info key, and the constructor's default leaves it null.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean

import com.google.gson.annotations.SerializedName

open class OnLineBeanInfo {
    @SerializedName("info")
    var info: OnLineBean? = null

    constructor(
        info: OnLineBean? = null
    ) {
        this.info = info
    }
}
