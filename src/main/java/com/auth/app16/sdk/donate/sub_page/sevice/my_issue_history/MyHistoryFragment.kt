/*
 * Shows the user's past customer-service work orders as a paged list with a title bar,
 * pull-to-refresh and load-more. Every load goes through getWorkOrderList, which posts the current
 * pageIndex and passes the result to handingList, onEmpty or the error branches. Those handlers
 * use isFirstPage to choose whether to replace or append the rows, and whether to finish the
 * refresh or the load-more indicator. Tapping a row opens that order's conversation, and the
 * hand-over button opens a page for sending a new issue.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.utils.EventNotify
import com.auth.app16.cores.utils.listview_adapter.CommonListviewAdapter
import com.auth.app16.cores.utils.listview_adapter.ListviewViewHolder
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.auth.app16.libls.refresh.RefreshListenerAdapter
import com.auth.app16.libls.refresh.TwinklingRefreshLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.bean.MyHistoryBean
import com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.bean.MyHistoryListBean
import com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.view.FlSinaRefreshView
import com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.view.PlayLoadingView
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.OnLineFragment
import com.auth.app16.sdk.ovum.AppHolder16
import java.util.regex.Pattern

/**
 * 在线客服历史会话
 */
class MyHistoryFragment : TinBaseFragment(), View.OnClickListener {

    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null
    private var mLoading: StateLayout? = null
    private var refreshLayout: TwinklingRefreshLayout? = null

    /**
     * The one page cursor shared by first load, refresh and load-more. Each result handler reads
     * it through isFirstPage, so it must be set before getWorkOrderList is called.
     */
    private var pageIndex = pageIndexPri
    private var mTitle = ""

    companion object {
        /**
         * The title goes into the arguments bundle under "mTitle" so that onCreate can read it
         * back if the fragment is recreated.
         */
        fun newInstance(mTitle: String): MyHistoryFragment {
            val fragment = MyHistoryFragment()
            fragment.arguments = bundleOf(
                "mTitle" to mTitle
            )
            return fragment
        }

        const val pageIndexPri = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty title when no arguments or no "mTitle" entry are present.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_my_history_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        refreshLayout = view.findViewById(R.id.refreshLayout)

        mLoading = view.findViewById(R.id.mLoading)
        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            this.onFirstLoading()
        }

        mListView = view.findViewById(R.id.mListView)
        mListViewAdapter = object : CommonListviewAdapter<MyHistoryBean> (
            _mActivity, R.layout.app_16_my_history_fragment_item_list, ArrayList()
        ) {
            override fun convert(
                viewHolder: ListviewViewHolder?,
                item: MyHistoryBean?,
                position: Int
            ) {
                // Hides the unread badge unless onReadNum() returns a non-empty string. The avatar
                // placeholder image depends only on whether state equals "2".
                viewHolder?.setText(R.id.orderNumTv, item?.orderNum?.trim())
                    ?.setText(R.id.dateTv, item?.date)
                    ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                    ?.setText(R.id.stateName, item?.stateName)
                    ?.setText(R.id.unReading, item?.onReadNum())
                    ?.setVisible(
                        R.id.unReading,
                        item != null && item.onReadNum() != null && (item.onReadNum()?.isNotEmpty() == true)
                    )

                    ?.setImageByUrl(
                        R.id.mUserAvatar,
                        item?.avatarImages ?: "",
                        if (item?.state == "2")
                            R.mipmap.app_16_service_icon_true
                        else
                            R.mipmap.app_16_service_icon_false
                    )
            }
        }
        mListView?.adapter = mListViewAdapter

        mListView?.setOnItemClickListener { parent, v, position, id ->
            val item = mListViewAdapter?.getItem(position)
            // The tapped row view is passed along so that DebouncingUtils can reject repeated taps
            // on it.
            enterMsg(item, v)

        }

        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            this.onFirstLoading()
        }

        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle

        val resId = intArrayOf(
            R.id.mNavBack, R.id.history_hand_over
        )
        for (index in resId.indices) {
            view.findViewById<View>(resId[index]).setOnClickListener(this)
        }

        // Any "To_Refresh" notification reloads the list from the first page.
        EventNotify.getInstance().with("To_Refresh")
            .observerSticky(this, true) {
                doRefresh()
            }

        refreshLayout?.setHeaderView(FlSinaRefreshView(_mActivity))
        refreshLayout?.setBottomView(PlayLoadingView(_mActivity))
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                super.onRefresh(refreshLayout)
                this@MyHistoryFragment.doRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                super.onLoadMore(refreshLayout)
                this@MyHistoryFragment.doLoadMore()
            }
        })

        onFirstLoading()
    }

    private fun doLoadMore() {
        // The page number is increased before the request. For example, from page 1 a load-more
        // asks for page 2, and because isFirstPage is then false the rows are appended.
        pageIndex += 1
        getWorkOrderList()
    }

    private fun doRefresh() {
        // Going back to page 1 makes the response replace the adapter contents instead of being
        // appended.
        pageIndex = pageIndexPri
        getWorkOrderList()
    }

    /**
     * 去除所有空白字符
     */
    private fun replaceBlank(str: String?): String {
        if (str == null) return ""
        // The \s* alternative matches every run of whitespace, so all spaces, tabs and line breaks
        // are removed, not only the edges. For example, "a b\nc" becomes "abc".
        val p = Pattern.compile("\\s*|\t|\r|\n")
        val m = p.matcher(str)
        return m.replaceAll("")
    }

    /**
     * 进入消息页
     */
    private fun enterMsg(item: MyHistoryBean?, view: View) {
        // A null item opens the conversation with an empty work id.
        if (DebouncingUtils.isValid(view)) {
            start(OnLineFragment.newInstance(mTitle, item?.work_id ?: ""))
        }
    }

    private fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        // Both gestures stay off during the first load so no second request can start. handingList
        // turns them back on after a successful first page.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        getWorkOrderList()
    }

    private fun getWorkOrderList() {
        // Each call asks for 10 rows of the current page and routes the parsed result into one of
        // three callbacks.
        HttpHelper.newInstance()
            .url("/serviceWorkOrderList")
            .addParam("pagesize", 10)
            .addParam("page", pageIndex)
            .post(deserializable = ClazzParse(MyHistoryListBean::class.java)) {
                it.success {
                    handingList(it)
                }

                it.failure {
                    // A failed first page shows the error state with the server message. In that
                    // case refresh stays disabled, so only the retry action can reload. A failed
                    // later page only stops the footer and turns load-more off.
                    if (isFirstPage()) {
                        mLoading?.setErrorText(it.msg)
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    } else {
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }

                it.cancel {
                    // A cancelled request is handled like a failure, except that the first page
                    // shows the no-network text instead of a server message.
                    if (isFirstPage()) {
                        mLoading?.setErrorTextEx(
                            AppHolder16.getContext().getString(R.string.app_16_str_not_network))
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    } else {
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }
            }
    }

    private fun handingList(response: MyHistoryListBean?) {
        // A null or empty list is treated as having no data. On a later page this means the end of
        // the list has been reached.
        if (response?.list == null || response.list.isEmpty()) {
            onEmpty()
            return
        }

        mLoading?.showContent()

        onDataFill(response)

        // Only a successful first page turns the two gestures back on.
        if (isFirstPage()) {
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(true)
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
        }
    }

    private fun onDataFill(response: MyHistoryListBean?) {
        if (isFirstPage()) {
            // Page 1 replaces all the rows, which clears earlier pages after a refresh. Later
            // pages are appended in the order they arrive.
            mListViewAdapter?.replace(response?.list ?: emptyList())
        } else {
            mListViewAdapter?.addAll(response?.list ?: emptyList())
        }
    }

    /**
     * 无数据的情况下
     */
    private fun onEmpty() {
        // An empty first page shows the empty state but keeps pull-to-refresh available. An empty
        // later page turns load-more off so no further pages are requested.
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)

        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * 是否是首页
     */
    private fun isFirstPage(): Boolean {
        // This is true only when pageIndex equals pageIndexPri, which is 1.
        return pageIndex == pageIndexPri
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.history_hand_over -> {
                if (DebouncingUtils.isValid(v)) {
                    val fragment = MyIssueSendFragment.newInstance(mTitle)
                    // When the send page notifies, the list reloads from the first page so the new
                    // order can appear.
                    fragment.onNotify = {
                        doRefresh()
                    }
                    start(fragment) // 进入工单
                }
            }
        }
    }
}
