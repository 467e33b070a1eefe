/*
 * Binds the user's own text rows (UserMsgBean's item type): the trimmed content in a bubble, the
 * time and the read state that the polling marks. convert stores the row position in the model as
 * uiPos, which refreshReadList notifies once the message has been read.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider

import com.auth.app16.cores.almost.basic.JinBaseItemProvider
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.UserMsgBean

class UserMsgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    override fun getItemViewType(): Int {
        return UserMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_provider_user_msg_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mTitle, (mChatModel?.content ?: "").trim())
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mRead, readText(context, mChatModel))
    }
}
