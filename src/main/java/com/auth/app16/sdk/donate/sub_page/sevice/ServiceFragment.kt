/*
 * Shows a service list fetched from the server, with a header above the rows that holds banners. A
 * successful request fills the list and hands the whole response to the header. The header then
 * calls back into handleBanner when a banner is tapped, and into onResize, which sizes a view from
 * its images through onLoadDrawable. Tapping a row either opens a sub-page, copies text, or shows
 * a popup that can hand the text to another app. A row tapped while its unread mark was shown is
 * remembered in refreshPos, and its mark is cleared when the page comes back into view.
 */
package com.auth.app16.sdk.donate.sub_page.sevice

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView

import com.auth.app16.cores.SimpleListTinFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.cores.utils.ToastView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback
import org.xutils.common.Callback
import org.xutils.image.ImageOptions
import org.xutils.x
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.WebViewKPanel
import com.auth.app16.sdk.donate.sub_page.DonatePageIdeal
import com.auth.app16.sdk.donate.sub_page.sevice.issue.IssueFragmentSimpleListTinFragment
import com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.MyHistoryFragment
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.ShemeToApp

/**
 * Besides the list, it supplies the DonatePageIdeal hooks: icon, title, page-opened state, root
 * view and page id.
 */
class ServiceFragment : SimpleListTinFragment<GiftFloatServiceItemList>(), DonatePageIdeal {
    private val TAG = "ServiceFragment"

    private var mHeader: ServiceFragmentHeader? = null

    /**
     * Starts true and changes only through onPageOpenedStatus; isPageOpened reports it back.
     */
    private var onViewOpened: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paging is off, so the full list must arrive in a single response.
        this.enableLoadMore = false
        this.setAlwaysRefresh(false)
        this.mSuperBackPressedSupport = false
    }

    override fun onInitView(cView: View, savedInstanceState: Bundle?) {
        super.onInitView(cView, savedInstanceState)
        addFixedHeader(R.layout.app_16_service_fragment_fixed_header)
        // The fixed header layout may lack mTitle, hence the null check before setting the title.
        val mTitle: TextView? = cView.findViewById(R.id.mTitle)
        if (mTitle != null) {
            mTitle.setText(title())
        }
    }

    /**
     * The mReadIcon unread mark is visible only while isOnMessage is true; onRefreshPos relies on
     * this mark being reset.
     */
    override fun convertItem(holder: TinsBaseViewHolder?, item: GiftFloatServiceItemList) {
        holder ?: return
        holder.setText(R.id.mTitle, item.name)
            .setText(R.id.mTitleEx, item.description)
            .setImageNetUrl(R.id.mLeftIcon, item.images)
            .setViewVisible(R.id.mReadIcon, item.isOnMessage)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // A new header is built on each call, and mHeader keeps only the latest one for onHeader
        // to use.
        val header = ServiceFragmentHeader(_mActivity)
        mHeader = header
        mAdapter?.addHeaderView(header)
    }


    override fun getItemLayout(): Int = R.layout.app_16_service_fragment_list_item

    override fun onNetRequest() {
        // The logged-out state chooses a different endpoint; both are parsed as
        // GiftFloatServiceList.
        val url = when {
            AppHolder16.userEvent().isLogOut -> "/serviceMainListNew"
            else -> "/serviceMainList"
        }
        HttpHelper.newInstance().url(url).
        post(deserializable = ClazzParse<GiftFloatServiceList>(GiftFloatServiceList::class.java)) {
            success {
                loadListData(it.list)
                onHeader(it)
            }
            // A failure shows the server's message, while a cancel always shows the fixed
            // no-network text.
            failure {
                mLoading?.errorText = it.msg
                mLoading?.showError()
            }
            cancel {
                mLoading?.errorText = AppHolder16.getContext().getString(R.string.app_16_str_not_network)
                mLoading?.showError()
            }
        }
    }

    /**
     * -1 means nothing is pending. Otherwise it holds the data position of the tapped row, without
     * the header offset.
     */
    private var refreshPos = -1

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")
        val item = mAdapter?.getItem(position)  //通过这个item去识别点击区域 而不是将要刷新的position
        // The position is recorded only for rows that carry the unread mark, so other taps leave a
        // pending refresh untouched.
        if (item?.isOnMessage == true) refreshPos = position
        when (item?.id) {
            "1" -> if (DebouncingUtils.isValid("ServiceFragment-${item.id}", 2000)) {
                start(MyHistoryFragment.newInstance(item.name))
            }
            "2" -> if (DebouncingUtils.isValid("ServiceFragment-${item.id}", 2000)) {
                start(IssueFragmentSimpleListTinFragment.newInstance(item.name))

            }
            "3" -> {
                // The description is copied before the popup shows. On dismiss it is passed on
                // only if pop.onIntent is true, and any exception is printed rather than thrown.
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback(){
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            if (pop.onIntent)try {
                                ShemeToApp.onJumpToLineAdd(item.description)
                            }catch (e : Exception){ e.printStackTrace() }

                        }
                    })
                    .asCustom(pop).show()
            }
            "4" -> {
                ClipboardUtils.copyText(item.description)
                ToastView.toastInfo(AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_july_copy)
                )
            }
            "5" -> {
                // Follows the same sequence as "3", but the dismiss step calls onJumpToWechatAdd.
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback(){
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            if (pop.onIntent)try {
                                ShemeToApp.onJumpToWechatAdd(item.description)
                            }catch (e : Exception){ e.printStackTrace() }
                        }
                    })
                    .asCustom(pop).show()

            }
            else -> {
                // This branch also handles a null item, in which case an empty string is copied.
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_july_copy)
                )
            }

        }
    }

    private fun onHeader(response: GiftFloatServiceList) {
        // This runs after every successful request, so both header callbacks are replaced on each
        // refresh.
        mHeader?.onResize = { v, ls -> onResize(v, ls) }
        mHeader?.onUpData(response) { handleBanner(it) }
    }

    /**
     * For example, images of 300x100 and 400x200 give Size(400, 200). With a view width of 1080,
     * the height becomes 1080*200/400 = 540, using integer division. maxOf(width, 1) avoids
     * dividing by zero when only the height is positive.
     */
    private fun onResize(v: View, mls: List<String>) {
        onLoadDrawable(mls, 0, Size(0, 0)) { mSize ->
            if (mSize.height <= 0 && mSize.width <= 0) return@onLoadDrawable
            // The width is read inside the forceGetViewSize callback, not straight from v.
            SizeUtils.forceGetViewSize(v) {
                val w = v.width
                v.layoutParams.apply {
                    height = (mSize.height * w / maxOf(mSize.width, 1))
                    v.layoutParams = this
                }
            }
        }
    }

    /**
     * Loads the URLs one after another: each callback recurses with index+1 until the index passes
     * the end, then resultCall runs once with the size gathered so far. Width and height are
     * maximised separately, so images of 300x500 and 600x200 give 600x500. Failed or cancelled
     * loads are skipped and keep the previous size.
     */
    internal fun onLoadDrawable(
        mls: List<String>,
        index: Int,
        mSize: Size,
        resultCall: ((Size)->Unit)
    ) {
        // An empty list or an out-of-range index ends the chain at once and returns the size it
        // was given, which is Size(0,0) on the first call.
        if (mls.isEmpty() || index >= mls.size || index < 0) resultCall.invoke(mSize)
        else {
            x.image().loadDrawable(mls[index], ImageOptions.Builder()
                .setFadeIn(false)
                .build(), object : Callback.CommonCallback<Drawable> {
                override fun onSuccess(result: Drawable?) {
                    // keep the largest size seen so far
                    val size = Size(
                        maxOf(result?.intrinsicWidth ?: 0, mSize.width),
                        maxOf(result?.intrinsicHeight ?: 0, mSize.height)
                    )
                    onLoadDrawable(mls, index+1, size, resultCall)
                }

                override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                    onLoadDrawable(mls, index+1, mSize, resultCall)
                }

                override fun onCancelled(cex: Callback.CancelledException?) {
                    onLoadDrawable(mls, index+1, mSize, resultCall)
                }

                // This is left empty because the other three callbacks already advance the chain;
                // advancing here as well would load each later image twice.
                override fun onFinished() { }

            })
        }
    }


    private fun handleBanner(item: ServiceBannerModel?) {
        // A "web" banner opens its URL, with the item's map added as parameters, in an external
        // activity. A "webview" banner opens inside WebViewKPanel. Other types and null are
        // ignored.
        if (item?.type == "web") {
            val url =
                HttpHelper.newInstance().url(item.url).addParam(item.toMap()).webUrl()
            LogUtils.dTag("ServiceFragment", url)
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Checking resolveActivity first avoids ActivityNotFoundException when nothing can
            // handle the URI; a toast is shown instead.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                requireContext().startActivity(intent)
            } else {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_str_url_error_and_retry_hint),

                    )
            }
        } else if (item?.type == "webview") {
            val url =
                HttpHelper.newInstance().url(item.url).addParam(item.toMap()).webUrl()
            LogUtils.dTag("ServiceFragment", url)
            WebViewKPanel.entry(requireContext(), AppUtils.getAppName(), url = url)
        }
    }

    override fun icon(): Int {
        return R.drawable.app_16_gift_floating_service
    }

    override fun title(): Int {
        return R.string.app_16_gift_floating_service
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onRootView(): View {
        // requireView throws if this is called while the fragment has no view.
        return requireView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // onSupportVisible and onResume both call this. Whichever runs first does the work and
        // resets refreshPos, so the second returns early.
        onRefreshPos()
    }

    override fun onResume() {
        super.onResume()
        onRefreshPos()
    }

    private fun onRefreshPos(){
        if (refreshPos == -1) return
        this.mAdapter?.getItem(refreshPos)?.resetMsgPos()
        // Adapter positions count header views too. With one header and refreshPos 2, item 3 is
        // notified.
        this.mAdapter?.notifyItemChanged(refreshPos + (mAdapter?.headerLayoutCount ?: 0) )
        refreshPos = -1
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the base class's init and loaded flags once the fragment is destroyed.
        setInitView(false)
        setLoaded(false)
    }


    override fun pageId(): Int {
        return 2
    }

    companion object {
        fun newInstance(): ServiceFragment {
            // The arguments bundle is always empty; the fragment reads nothing from it.
            val mArgs = Bundle()
            val mFragment = ServiceFragment()
            mFragment.arguments = mArgs
            return mFragment
        }
    }
}
