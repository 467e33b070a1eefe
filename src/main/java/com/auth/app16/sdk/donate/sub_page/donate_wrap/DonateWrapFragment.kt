/*
 * Shows a list of gift packs fetched from the "/package" endpoint, under a header whose banner
 * carousel is loaded afterwards from "/packageGameBanner". onNetRequest fills the list and then
 * calls getGiftBanner. On success, getGiftBanner adds the banner entries to the header adapter and
 * resizes the header frame to the largest image size that onLoadDrawable finds. Tapping a row's
 * get button opens a DonateWrapPop for that gift id. Tapping a banner opens either an external
 * browser or an in-app web panel, depending on the banner type, while isPageOpened reports
 * whatever onPageOpenedStatus last set.
 */
package com.auth.app16.sdk.donate.sub_page.donate_wrap

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.DefaultItemAnimator

import com.auth.app16.cores.SimpleListTinFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.goneAlphaAnimation
import com.auth.app16.cores.utils.visibleAlphaAnimation
import com.auth.app16.cores.widgets.loading_layout.LoadingLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.libls.xpopup.XPopup
import org.xutils.common.Callback
import org.xutils.image.ImageOptions
import org.xutils.x
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.WebViewKPanel
import com.auth.app16.sdk.donate.sub_page.DonatePageIdeal
import com.auth.app16.sdk.donate.sub_page.donate_wrap.bean.DonateWrapEntity
import com.auth.app16.sdk.donate.sub_page.donate_wrap.bean.PresentPackBannerBean
import com.auth.app16.sdk.donate.sub_page.donate_wrap.bean.PresentPackBannerBeanLs
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.semblance.TinXF

import kotlin.math.max

class DonateWrapFragment : SimpleListTinFragment<DonateWrapEntity.GiftBagPackage>(),
    DonatePageIdeal,
    OnItemChildClickListener {
    /**
     * Assigned in addHeaderAndFooterInList. The banner callbacks reach it only through safe calls,
     * so they do nothing while it is still null.
     */
    private var mHeader: DonateWrapHeader? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load-more is switched off, matching onNetRequest, which delivers the whole gift list in
        // a single request.
        mSuperBackPressedSupport = false
        alwaysRefresh = false
        enableLoadMore = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.app_16_wrap_fragment_fixed_header)

        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        // The broadcast line fades in only when the configurator has a non-empty gamePackageDes; a
        // null configurator value or an empty text fades it out.
        val gameConfig = AppHolder16.getConfigurator().gameConfig
        val broadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        if (gameConfig != null && !gameConfig.gamePackageDes.isNullOrEmpty()) {
            broadHorn?.text = gameConfig.gamePackageDes
            broadHorn.visibleAlphaAnimation()
        } else {
            broadHorn.goneAlphaAnimation()
        }
        // Only the get button inside each row reports clicks. headerWithEmptyEnable lets the
        // banner header stay shown together with the empty view.
        mAdapter?.let {
            it.addChildClickViewIds(R.id.cs_gb_item_get)
            it.setOnItemChildClickListener(this)
            it.headerWithEmptyEnable = true
            it.animationEnable = false
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.cs_gb_item_get) {
            // DebouncingUtils.isValid drops rapid repeat taps on the same view, so one tap opens
            // one popup.
            if (DebouncingUtils.isValid(view)) {
                LogUtils.d("position $position", TAG)
                getGift(mData[position].id)
            }
        }
    }

    /**
     * Every row uses the same fixed gift icon; only the name and info text differ per item.
     */
    override fun convertItem(holder: TinsBaseViewHolder?, item: DonateWrapEntity.GiftBagPackage) {
        holder?.setText(R.id.cs_gb_item_title, item.name)?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.app_16_gift_icon)
    }

    /**
     * The header is added to the adapter with its banner hidden. The banner stays hidden until
     * getGiftBanner returns a non-empty list, and banner clicks are routed to onHandlerItemClick.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        DonateWrapHeader(_mActivity).apply {
            mAdapter?.addHeaderView(this)
            setBannerVisibility(View.GONE)
            mHeader = this
            adapter?.setItemClick(object : DonateWrapHeaderAdapter.ItemClick {
                override fun onItemClick(data: PresentPackBannerBean?) {
                    onHandlerItemClick(data)
                }
            })
        }
    }

    /**
     * Both branches build the same URL from data.url with data.toMap() as parameters. The "web"
     * case hands it to any app able to view it, while "webview" opens it inside WebViewKPanel
     * titled with the app name. Null data or any other type does nothing.
     */
    private fun onHandlerItemClick(data: PresentPackBannerBean?) {
        when (data?.type) {
            "web" -> {
                val url = HttpHelper.newInstance().url(data.url).addParam(data.toMap()).webUrl()
                LogUtils.dTag(TAG, url)
                val uri: Uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Checking resolveActivity first avoids the ActivityNotFoundException that
                // startActivity throws when no installed app handles the URI; a toast is shown
                // instead.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(AppHolder16.getContext(), AppHolder16.getContext().getString(R.string.app_16_str_url_error_and_retry_hint))
                }
            }

            "webview" -> {
                val url = HttpHelper.newInstance().url(data.url).addParam(data.toMap()).webUrl()
                LogUtils.dTag(TAG, url)
                WebViewKPanel.entry(requireContext(), AppUtils.getAppName(), url = url)
            }

            else -> {}
        }
    }

    /**
     * A null id is turned into an empty string before it reaches the popup.
     */
    private fun getGift(id: String?) {
        XPopup
            .Builder(_mActivity)
            .hasNavigationBar(false)
            .hasStatusBar(false)
            .asCustom(DonateWrapPop(_mActivity).setGiftId(id ?: ""))
            .show()
    }

    /**
     * Banners are requested only after the list succeeds or the request is cancelled; on failure
     * the banner stays hidden. On success, the user's yz and vip values are passed to TinXF, each
     * defaulting to 0 when absent.
     */
    override fun onNetRequest() {
        HttpHelper.newInstance().url("/package").post(deserializable = ClazzParse(DonateWrapEntity::class.java)) { res ->
            res.success {
                loadListData(it.gift ?: emptyList())
                getGiftBanner()
                TinXF.getInstance().setFloat(it.user?.yz ?: 0, it.user?.vip ?: 0)
            }

            res.failure {
                mLoading?.setErrorText(it.msg)
                mLoading?.showError()
            }

            // A cancelled request is shown as a no-network error, yet the banner request is still
            // made.
            res.cancel {
                getGiftBanner()
                mLoading?.apply {
                    setErrorText(AppHolder16.getContext().getString(R.string.app_16_str_not_network))
                    showError()
                }
            }
        }
    }

    override fun getListEmptyLayout(): Int = R.layout.app_16_wrap_list_empty_view
    /**
     * Puts the empty layout's LoadingLayout into its empty state with the no-gift-bag text.
     */
    override fun preEmptyView() {
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.let {
            it.setMEmptyText(AppHolder16.getContext().getString(R.string.app_16_str_not_gift_bag))
            it.showEmpty()
        }
    }

    /**
     * Any result other than a non-empty list hides both the banner and its frame. A non-empty list
     * shows them, appends the entries, and starts the frame resize.
     */
    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")

        HttpHelper.newInstance().url("/packageGameBanner")
            .post(deserializable = ClazzParse(PresentPackBannerBeanLs::class.java)) { resultCall ->
            resultCall.success {
                // 成功
                if (it.list.isEmpty()) {
                    mHeader?.setBannerVisibility(View.GONE)
                } else {
                    mHeader?.setBannerVisibility(View.VISIBLE)
                    mHeader?.adapter?.addAll(it.list)
                    mHeader?.frameView?.let { frame ->
                        onReSizeBanner(frame, it.list)
                    }
                }
            }
            resultCall.failure {
                // 错误
                mHeader?.setBannerVisibility(View.GONE)
            }
            resultCall.cancel {
                // 取消
                mHeader?.setBannerVisibility(View.GONE)
            }
        }
    }

    /**
     * Width and height are maximized separately across images. For example, images of 720x300 and
     * 1080x400 give 1080x400, so a frame 540 px wide gets a height of 540*400/1080 = 200. The
     * width is read inside forceGetViewSize so that it comes from a measured view, and max(width,
     * 1) prevents division by zero when only the height is known.
     */
    private fun onReSizeBanner(view: View, list: List<PresentPackBannerBean>) {
        val images = list.map { it.images }
        onLoadDrawable(images, 0, Size(0, 0)) { mSize ->
            if (mSize.height > 0 || mSize.width > 0) {
                SizeUtils.forceGetViewSize(view) {
                    val width = view.width
                    val layoutParams = view.layoutParams
                    layoutParams.height = width * mSize.height / max(mSize.width, 1)
                    view.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Loads the images one at a time, each callback recursing with index + 1 and carrying the
     * running maximum of intrinsic width and height. A failed or cancelled load keeps the previous
     * size. Once index passes the end, or when the list is empty or the index negative, resultCall
     * receives the accumulated size. A null drawable, or the -1 that Drawable reports for no
     * intrinsic size, cannot lower the result.
     */
    internal fun onLoadDrawable(mls: List<String>, index: Int, mSize: Size, resultCall: (Size) -> Unit) {
        if (mls.isEmpty() || index >= mls.size || index < 0) {
            resultCall.invoke(mSize)
            return
        }
        val param = ImageOptions.Builder().setFadeIn(false).build()
        x.image().loadDrawable(mls[index],
            param,
            object : Callback.CommonCallback<Drawable> {
                override fun onSuccess(result: Drawable?) {
                    val size = Size(max(result?.intrinsicWidth ?: 0, mSize.width),
                        max(result?.intrinsicHeight ?: 0, mSize.height))
                    onLoadDrawable(mls, index + 1, size, resultCall)
                }

                override fun onError(ex: Throwable, isOnCallback: Boolean) {
                    onLoadDrawable(mls, index + 1, mSize, resultCall)
                }

                override fun onCancelled(cex: Callback.CancelledException?) {
                    onLoadDrawable(mls, index + 1, mSize, resultCall)
                }

                // Nothing to do here, because onSuccess, onError and onCancelled already advance
                // the chain.
                override fun onFinished() {}
            })
    }

    override fun getItemLayout(): Int {
        return R.layout.app_16_wrap_fragment_list_item;
    }

    override fun icon(): Int = R.drawable.app_16_gift_floating_gift_bag

    @StringRes
    override fun title(): Int = R.string.app_16_gift_floating_gift_bag

    override fun pageId(): Int = 1

    override fun onRootView(): View = requireView()
    /**
     * Defaults to true, so the page counts as open until onPageOpenedStatus reports otherwise.
     */
    private var onViewOpened: Boolean = true

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    /**
     * The DonatePageIdeal visibility hooks run after the base fragment has handled the change.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        initView = false
        loaded = false
    }

    companion object {
        private const val TAG = "DonateWrapFragment"
        fun newInstance(): DonateWrapFragment {
            // The arguments bundle is left empty; the fragment needs no parameters.
            val args = Bundle()
            val fragment = DonateWrapFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
