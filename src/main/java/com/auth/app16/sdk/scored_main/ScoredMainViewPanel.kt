/*
 * Shows a payment panel that loads the available payment channels into a list, lets the user pick
 * one and starts payment through the ScoredMainHelper singleton. initView resets the helper,
 * registers this panel as its result listener, binds views and then calls getPayListChanel. When
 * the helper reports immediate payment, the panel hides and pays at once. Otherwise the fetched
 * channels fill mDataLs and are shown by the adapter. The helper calls back through
 * OnBargainResultListener to toggle the waiting overlay, report the outcome and close the host
 * activity.
 */
package com.auth.app16.sdk.scored_main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.auth.app16.cores.bargains.BargainBean
import com.auth.app16.cores.bargains.OnBargainResultListener
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.cores.jin_equips.TinsApi
import com.auth.app16.cores.utils.JssSpannableString
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.goneAlphaAnimation
import com.auth.app16.cores.utils.visibleAlphaAnimation
import com.auth.app16.cores.utils.listview_adapter.CommonListviewAdapter
import com.auth.app16.cores.utils.listview_adapter.ListviewViewHolder
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.auth.app16.cores.widgets.loading_layout.LoadingLayout
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.WebViewKPanel
import com.auth.app16.sdk.ovum.AppHolder16

class ScoredMainViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, AdapterView.OnItemClickListener, OnBargainResultListener {
    private var mLoading: LoadingLayout? = null
    private var mParam: PlayingParam? = null
    private var tabMode: TextView? = null
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null
    private var mListView: ListView? = null
    private val mDataLs = mutableListOf<BargainBean>()
    private var mListViewAdapter: CommonListviewAdapter<BargainBean>? = null
    /**
     * Index into mDataLs of the chosen channel. It starts at 0, so the first row is preselected
     * once the list loads, and toPay reads it.
     */
    private var mCurrentPos: Int = 0
    private var mPayResult: ActivityResultLauncher<Intent>?= null

    fun setParam(mParam: PlayingParam) {
        this.mParam = mParam
    }

    override fun initView() {
        // 重置
        ScoredMainHelper.instance.onDestroy()

        ScoredMainHelper.instance.setPlayResultListener(this)

        mLoading = mContentView?.findViewById(R.id.mLoading)
        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)
        // Clicks on the content view that no child consumes close the panel.
        mContentView?.setOnClickListener { removeFromParent() }
        val gameConfig = AppHolder16.configurator.gameConfig
        tabMode?.text = gameConfig?.companyInformation ?: ""

        // Worked example: money 9.99, info "Gold" and no ext give "Gold\t$9.99" with "9.99" in
        // bold. If mParam is null, the amount reads "null".
        val amount = mParam?.money.toString()
        mPayOrder?.apply {
            text = JssSpannableString(mContext, "${mParam?.info}\t${mParam?.ext ?: "$"}${amount}")
                    .first(amount).bold()
        }

        // listview
        mListView = mContentView?.findViewById(R.id.mListView)
        mListViewAdapter = object : CommonListviewAdapter<BargainBean>(mContext, R.layout.app_16_july_paying_view_holder_list_item, mDataLs) {
            override fun convert(viewHolder: ListviewViewHolder?, item: BargainBean?, position: Int) {
                // Only NorBargainBeanListItem rows are bound. Rows of any other type keep their
                // recycled contents.
                val li = (item as? BargainBean.NorBargainBeanListItem) ?: return
                // The "gopay" marker uses the bundled drawable, and any other value is loaded as
                // an image URL.
                if ("gopay" == li.payImg) {
                    viewHolder?.setImageResource(R.id.img7, R.drawable.app_16_google_icon)
                } else {
                    viewHolder?.setImageByNorUrl(R.id.img7, li.payImg)
                }
                // Only the row at mCurrentPos has its check view selected. onItemClick rebinds
                // every row so the old selection clears.
                viewHolder?.setText(R.id.title, li.payName)?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
            }
        }
        mListView?.adapter = mListViewAdapter
        mListView?.onItemClickListener = this@ScoredMainViewPanel

        // listener
        intArrayOf(R.id.iv_close, R.id.pay_btn, R.id.july_pay_tip, R.id.mContactSever).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        // 加载
        mLoading?.retryListener = View.OnClickListener { getPayListChanel() }
        // 获取接口
        getPayListChanel()
    }

    private fun getPayListChanel() {
        mLoading?.showLoading()
        // Immediate mode hides the content and pays without fetching or showing a channel list.
        if (ScoredMainHelper.instance.isImmediacyToPay) {
            mContentView?.visibility = View.GONE
            // 直接支付
            ScoredMainHelper.instance.toPay(mContext, mParam)
        } else {
            // 动态获取支付
            ScoredMainHelper.instance.getPayListChanel(mParam, {
                // The list is replaced, not appended. If the result or its list is null, the rows
                // are cleared and the content state stays. Only a non-null empty list switches to
                // the empty state.
                mDataLs.clear()
                mDataLs.addAll(it?.list ?: listOf())
                mListViewAdapter?.notifyDataSetChanged()
                mLoading?.showContent()
                if (it?.list?.isEmpty() == true) mLoading?.showEmpty()
            }) { code, msg ->
                mLoading?.mErrorText = msg
                // The error state's retry listener, set in initView, calls this method again.
                mLoading?.showError()
            }
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // In immediate mode the previous panel is not faded out, so this panel stays hidden.
        if (ScoredMainHelper.instance.isImmediacyToPay) return
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            // Example: on a 2000 px tall screen the panel is 1600 px high, centred and full width.
            height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int = R.layout.app_16_scored_main_view_panel

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                removeFromParent()
            }
            R.id.pay_btn -> {
                toPay()
            }
            R.id.july_pay_tip -> {
                WebViewKPanel.entry(mContext, AppHolder16.context.getString(R.string.app_16_str_service_terms), url = TinsApi.serviceIdeal())
            }
            R.id.mContactSever -> {
                AppHolder16.userEvent().enterServiceCenter(mContext as Activity)
            }
        }
    }

    private fun toPay() {
        // When the list is empty, the default index 0 fails this check, so the user gets a prompt
        // instead of a payment.
        if (mCurrentPos < 0 || mCurrentPos >= mDataLs.size) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.app_16_str_choose_pay))
            return
        }
        val playingBean = mDataLs[mCurrentPos]
        // The chosen channel's payTypeName is written into the shared mParam object before the
        // helper receives it.
        mParam?.payType = playingBean.payTypeName
        ScoredMainHelper.instance.toPay(mContext, mParam)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // Both removal paths unregister the launcher and reset the helper, so a later panel starts
        // clean.
        mPayResult?.unregister()
        mPayResult = null
        // 重置
        ScoredMainHelper.instance.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        // 重置
        ScoredMainHelper.instance.onDestroy()
    }

    private fun dismissPayDialog() {
        mPayDialog?.goneAlphaAnimation()
    }

    private fun showPayDialog() {
        mPayDialog?.visibleAlphaAnimation()
    }

    /**
     * Shows the helper's message, then reports success or error to the global pay listener. After
     * that, onVanish closes the host screen.
     */
    override fun onResult(notifyStatus: Boolean, msg: String) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) AppHolder16.onPaying().iPayListener?.success()
        else AppHolder16.onPaying().iPayListener?.error()
        // 关闭
        onVanish()
    }

    override fun onVanish() {
        (mContext as Activity).finish()
    }

    override fun onShowDialog(isShowDialog: Boolean) {
        // The helper drives the payment overlay, which is faded in or out instead of being
        // rebuilt.
        if (isShowDialog) showPayDialog()
        else dismissPayDialog()
    }

}
