/*
 * Reports the outcome of a chat operation: an error message or success.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util

interface ServiceWorkOrderChatInfo {

    fun onError(msg: String)

    fun onSuccess()
}
