/*
 * The read-state line under the user's own messages: the server's read text once the message is
 * read (or "Read" when it sent none), "Unread" while it is unread, and nothing before the server
 * has said either.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider

import android.content.Context
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBean

internal fun readText(context: Context, model: ChatListBean?): String = when {
    model == null -> ""
    model.isRead == "1" -> model.isReadContent.ifEmpty { context.getString(R.string.app_16_service_read) }
    model.isUnRead() -> context.getString(R.string.app_16_service_unread)
    else -> ""
}
