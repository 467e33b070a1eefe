/*
 * Subclass of ChatListBean with no new members, so it deserializes identically.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean

class ChatAddBean : ChatListBean()
