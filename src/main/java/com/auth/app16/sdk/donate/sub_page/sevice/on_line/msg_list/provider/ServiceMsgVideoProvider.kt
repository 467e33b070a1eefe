/*
 * Binds video chat rows of ServiceMsgVideoBean's item type, showing the trimmed content as the
 * image of mVideo alongside the nickname, time and avatar. Tapping mVideo opens a VideoViewPop
 * inside an XPopup, but only when the adapter has an attached fragment. Unlike the other
 * providers, there is no screen-width fallback here. The popup takes the fragment view's width and
 * the full app screen height, which serves as both the cap and the popup height.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider

import android.view.View

import com.auth.app16.cores.almost.basic.JinBaseItemProvider
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.ServiceMsgVideoBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop.VideoViewPop

class ServiceMsgVideoProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(
            R.id.mVideo,
        )
    }

    override fun getItemViewType(): Int {
        return ServiceMsgVideoBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_provider_service_video_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // The content field is what mVideo displays, while the popup reads the video field, not
        // content.
        val content = (mChatModel?.content ?: "").trim()
        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo, content)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mVideo -> {
                val adapter = adapter
                val attachFragment = adapter?.attachFragment
                // With no adapter or no attached fragment the tap does nothing, and debounced
                // repeat taps are ignored as well.
                if (DebouncingUtils.isValid(view) && attachFragment != null) {
                    // requireView needs the fragment's view to exist at tap time, because
                    // Fragment.requireView throws when the view is absent.
                    val maxWidth = attachFragment.requireView().width
                    val maxHeight = ScreenUtils.getAppScreenHeight()
                    val pop = VideoViewPop(context)
                    val mChatModel = data.mChatModel
                    // Both the cover path and the video path come from the trimmed video field,
                    // and null becomes an empty string.
                    pop.mVideoCoverPath = (mChatModel?.video ?: "").trim()
                    pop.mVideoPath = (mChatModel?.video ?: "").trim()
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(maxWidth)
                        .maxHeight(maxHeight)
                        .popupHeight(maxHeight)
                        .asCustom(pop)
                        .show()
                }
            }
        }
    }

}
