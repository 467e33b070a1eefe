/*
 * Binds plain text chat rows of ServiceMsgBean's item type, showing the trimmed content in mTitle
 * inside a bubble together with the nickname, time and avatar. Tapping the text copies that
 * trimmed content to the clipboard and shows a toast with the app_16_july_copy string. The bubble
 * is measured again without constraints whenever a row is attached. convert stores the row
 * position in the model as uiPos.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider

import android.view.View

import com.auth.app16.cores.almost.basic.JinBaseItemProvider
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.bubble.BubbleLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.ClipboardUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.ServiceMsgBean
import com.auth.app16.sdk.ovum.AppHolder16

class ServiceMsgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(
            R.id.mTitle,
        )
    }

    override fun getItemViewType(): Int {
        return ServiceMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_provider_service_msg_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // Null content shows as an empty string. onChildClick repeats the same trimming, so the
        // copied text matches the shown text.
        val content = (mChatModel?.content ?: "").trim()
        helper?.setText(R.id.mTitle, content)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        // The tag joins a fixed prefix and the content, for example "ServiceMsgProvider Hello".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMsgProvider $content"
    }

    override fun onViewAttachedToWindow(holder: TinsBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val element = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
        // Unspecified measure specs let the bubble report the size its content wants, and this is
        // refreshed on each attach.
        element.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mTitle -> {
                // Copies the message text to the clipboard
                val mChatModel = data.mChatModel
                val content = (mChatModel?.content ?: "").trim()
                // The copy has no debounce, so each tap copies again and shows another toast. An
                // empty message copies an empty string.
                ClipboardUtils.copyText(content)
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_july_copy)
                )
            }
        }
    }

}
