/*
 * Binds the user's own image rows (UserMsgImgBean's item type): the trimmed content loaded as the
 * image, the time and the read state. Tapping the image opens an ImgPreviewPop as the service
 * image rows do, as wide as the attached fragment's view (70% of the screen without one) and as
 * high as the screen less 40 dp. convert stores the row position in the model as uiPos.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider

import android.view.View

import com.auth.app16.cores.almost.basic.JinBaseItemProvider
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.UserMsgImgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop.ImgPreviewPop

class UserMsgImgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(
            R.id.mImg,
        )
    }

    override fun getItemViewType(): Int {
        return UserMsgImgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_provider_user_img_msg_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mRead, readText(context, mChatModel))
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim())
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mImg && DebouncingUtils.isValid(view)) {
            val pop = ImgPreviewPop(context)
            pop.imgUrl = (data.mChatModel?.content ?: "").trim()
            val attachView = adapter?.attachFragment?.view
            val maxWidth = attachView?.width ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
            val maxHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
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
