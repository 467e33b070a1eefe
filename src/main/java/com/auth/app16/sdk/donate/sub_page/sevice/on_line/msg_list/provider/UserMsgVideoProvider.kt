/*
 * Binds the user's own video rows (UserVideoBean's item type): the trimmed content shown as the
 * image of mVideo, the time and the read state. Tapping mVideo opens a VideoViewPop on the video
 * field as the service video rows do, only while the adapter has an attached fragment. convert
 * stores the row position in the model as uiPos.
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
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.UserVideoBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop.VideoViewPop

class UserMsgVideoProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(
            R.id.mVideo,
        )
    }

    override fun getItemViewType(): Int {
        return UserVideoBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_provider_user_video_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mRead, readText(context, mChatModel))
            ?.setImageNetUrlNor(R.id.mVideo, (mChatModel?.content ?: "").trim())
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        val attachFragment = adapter?.attachFragment
        if (view.id == R.id.mVideo && DebouncingUtils.isValid(view) && attachFragment != null) {
            val maxHeight = ScreenUtils.getAppScreenHeight()
            val pop = VideoViewPop(context)
            pop.mVideoCoverPath = (data.mChatModel?.video ?: "").trim()
            pop.mVideoPath = (data.mChatModel?.video ?: "").trim()
            XPopup.Builder(context)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(attachFragment.requireView().width)
                .maxHeight(maxHeight)
                .popupHeight(maxHeight)
                .asCustom(pop)
                .show()
        }
    }
}
