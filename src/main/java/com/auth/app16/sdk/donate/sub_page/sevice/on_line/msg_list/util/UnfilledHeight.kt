/*
 * Receives a new unfilled height value as an Int.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util

interface UnfilledHeight {
    fun setUnfilledHeight(newUnfilledHeight: Int)
}
