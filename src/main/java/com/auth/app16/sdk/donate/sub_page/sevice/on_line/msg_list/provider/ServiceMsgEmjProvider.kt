/*
 * Binds emoji chat rows of ServiceMsgEmjBean's item type, loading the trimmed message content as
 * an image URL into mEmj next to the service nickname, time and avatar. No child clicks are
 * registered, so the row only displays data, and convert stores the row position in the model as
 * uiPos.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider

import com.auth.app16.cores.almost.basic.JinBaseItemProvider
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.ServiceMsgEmjBean

class ServiceMsgEmjProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    override fun getItemViewType(): Int {
        return ServiceMsgEmjBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_provider_service_emj_msg_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // Null content becomes an empty URL, and surrounding whitespace is trimmed before the
        // image is loaded.
        val content = (mChatModel?.content ?: "").trim()
        helper?.setImageNetUrl(R.id.mEmj, content)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

}
