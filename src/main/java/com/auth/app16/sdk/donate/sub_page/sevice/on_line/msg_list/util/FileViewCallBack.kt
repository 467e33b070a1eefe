/*
 * Callback pair: show loading, then receive the uploaded result list.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util

interface FileViewCallBack {

    fun onShowLoading()

    fun onResult(ls: List<String>)
}
