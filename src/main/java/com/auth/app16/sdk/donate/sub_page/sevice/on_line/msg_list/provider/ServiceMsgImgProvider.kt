/*
 * Binds image chat rows of ServiceMsgImgBean's item type, loading the trimmed message content into
 * mImg with setImageNetUrlNor and the avatar with setImageNetUrl. Tapping mImg opens an
 * ImgPreviewPop for the same URL inside an XPopup. The width follows the attached fragment's view
 * when there is one. The height is always the app screen height minus 40 dp, used both as the
 * maximum and as the popup height.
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
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.ServiceMsgImgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop.ImgPreviewPop

class ServiceMsgImgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(
            R.id.mImg,
        )
    }

    override fun getItemViewType(): Int {
        return ServiceMsgImgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_provider_service_img_msg_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores the row position in the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim())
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
            R.id.mImg -> {
                val mChatModel = data.mChatModel
                // Debouncing drops repeated taps, so one preview opens per burst of clicks.
                if (DebouncingUtils.isValid(view)) {
                    val pop = ImgPreviewPop(context)
                    // The preview gets the same trimmed URL that convert loaded into mImg, and
                    // null content becomes an empty string.
                    pop.imgUrl = (mChatModel?.content ?: "").trim()
                    val adapter = adapter
                    val attachFragment = adapter?.attachFragment
                    val attachView = attachFragment?.requireView()
                    // The fallback width is 70% of the screen width, so 1440 px gives 1008 px.
                    // Otherwise the fragment view's width is used.
                    val maxWidth = if (adapter == null || attachFragment == null || attachView == null) {
                        (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    } else {
                        attachView.width
                    }
                    // The height ignores the fragment view. At density 3, a 2400 px screen gives
                    // 2400 − 120 = 2280 px.
                    val maxHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
                    // popupHeight gets the same value as maxHeight, so the cap and the requested
                    // height match.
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
