/*
 * Binds chat rows whose item type is ServiceMoreMsgBean's, showing a title, service nickname,
 * time, description and avatar from the item's mChatModel inside a bubble. A tap on the bubble or
 * on mPopTv opens a ServiceMoreMsgPop through XPopup and passes it the row's questionId. The popup
 * is sized by the attached fragment's view when the adapter exposes one, and by the app screen
 * otherwise. convert also writes the row position into the model as uiPos, so the model carries
 * its current row index.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider

import android.util.Log
import android.view.View

import com.auth.app16.cores.almost.basic.JinBaseItemProvider
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.cores.widgets.bubble.BubbleLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.ServiceMoreMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop.ServiceMoreMsgPop

class ServiceMoreMsgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    /**
     * Both ids are matched in onChildClick, so a tap on the whole bubble or on mPopTv opens the
     * same popup.
     */
    init {
        addChildClickViewIds(
            R.id.mPopTv,
            R.id.mBubbleLayout,
        )
    }

    override fun getItemViewType(): Int {
        return ServiceMoreMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_provider_service_more_msg_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Records the bound row's layout position in the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // A missing or empty title falls back to the trimmed message content; an empty title with
        // content "  Hi " gives "Hi".
        val pageName = if (mChatModel?.title.isNullOrEmpty()) {
            (mChatModel?.content ?: "").trim()
        } else {
            mChatModel?.title
        }
        helper?.setText(R.id.mTitle, pageName)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mDes, mChatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        // Tags the bubble with the class tag and the shown title, for example
        // "ServiceMoreMsgProvider Hi".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "$TAG $pageName"
    }

    override fun onViewAttachedToWindow(holder: TinsBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Measures the bubble with unspecified specs on every attach, so its measured size follows
        // its content without any parent limit.
        val element = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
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
            R.id.mPopTv,
            R.id.mBubbleLayout -> {
                Log.d(TAG, "onChildClick: ")
                val mChatModel = data.mChatModel
                // Repeated taps on the same view within the debounce interval are ignored, so one
                // burst of taps opens only one popup.
                if (DebouncingUtils.isValid(view)) {
                    val pop = ServiceMoreMsgPop(context)
                    val adapter = adapter
                    val attachFragment = adapter?.attachFragment
                    val attachView = attachFragment?.requireView()
                    // Without an attached fragment view the width is 70% of the app screen width,
                    // so 1080 px gives 756 px. Otherwise it is the fragment view's width.
                    val maxWidth = if (adapter == null || attachFragment == null || attachView == null) {
                        (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    } else {
                        attachView.width
                    }
                    val maxHeight = if (adapter == null || attachFragment == null || attachView == null) {
                        ScreenUtils.getAppScreenHeight()
                    } else {
                        attachView.height
                    }
                    // A missing questionId is passed as an empty string.
                    pop.questionId = mChatModel?.questionId ?: ""
                    // The height cap is reduced by 42 dp, which is about 126 px at density 3. A
                    // 2340 px fragment view therefore caps the popup at about 2214 px.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(maxWidth)
                        .maxHeight(maxHeight - SizeUtils.dp2px(42f))
                        .asCustom(pop)
                        .show()
                }
            }
        }
    }

    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }

}
