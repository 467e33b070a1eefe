/*
 * Lists the help questions fetched from /serviceQuestionList under a title bar whose title is the
 * one newInstance stores under "mTitle"; the title bar also goes back. Tapping a question opens
 * IssueDetailFragmentTinBaseFragment for its id. A failure shows the server's message in the
 * error state, a cancel the no-network text. The whole list comes in one response.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.issue

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf

import com.auth.app16.cores.SimpleListTinFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.DebouncingUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.issue.bean.IssueBean
import com.auth.app16.sdk.donate.sub_page.sevice.issue.bean.IssueListBean

/**
 * The fragment builds on SimpleListTinFragment: onCreate reads the title and turns off load more,
 * onInitView adds the fixed header bar, onNetRequest fills the list through loadListData, and
 * convertItem binds each question's title into the row layout from getItemLayout. Item taps go
 * through the base class first, then look up the row in mAdapter and push the detail page for its
 * questionId. Errors are shown through the base class's mLoading state view rather than a toast.
 */
class IssueFragmentSimpleListTinFragment : SimpleListTinFragment<IssueBean>() {
    private var mTitle = ""

    companion object {
        fun newInstance(mTitle: String): IssueFragmentSimpleListTinFragment {
            val fragment = IssueFragmentSimpleListTinFragment()
            fragment.arguments = bundleOf("mTitle" to mTitle)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments and a missing key both leave the title as an empty string, never null.
        mTitle = arguments?.getString("mTitle", "") ?: ""
        // Paging is off because the question list arrives complete in a single reply.
        this.enableLoadMore = false
        this.setAlwaysRefresh(false)
    }

    override fun onInitView(cView: View, savedInstanceState: Bundle?) {
        super.onInitView(cView, savedInstanceState)
        // The header must be added before mNavBack is looked up, since that TextView lives in the
        // header layout; if the id is not found, the safe call leaves the bar without title or
        // back action.
        addFixedHeader(R.layout.app_16_issue_fragment_fixed_header)
        cView.findViewById<TextView>(R.id.mNavBack)?.apply {
            text = mTitle
            setOnClickListener { pop() }
        }
    }

    override fun convertItem(holder: TinsBaseViewHolder?, item: IssueBean) {
        // A null holder skips the row instead of failing.
        holder?.setText(R.id.mTitle, item.title)
    }

    override fun getItemLayout(): Int = R.layout.app_16_issue_fragment_list_item

    override fun onNetRequest() {
        HttpHelper.newInstance().url("/serviceQuestionList")
            .post(ClazzParse(IssueListBean::class.java)) {
                success {
                    loadListData(it.list)
                }
                failure {
                    // The error text is set before showError so the state view shows the server's
                    // message, not a stale one.
                    mLoading?.errorText = it.msg
                    mLoading?.showError()
                }
                cancel {
                    mLoading?.errorText = _mActivity.getString(R.string.app_16_str_not_network)
                    mLoading?.showError()
                }
            }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // If mAdapter is null or yields no item for the position, the tap does nothing.
        val item = mAdapter?.getItem(position) ?: return
        // The debounce keeps a quick double tap from pushing two detail pages.
        if (DebouncingUtils.isValid(view)) {
            start(IssueDetailFragmentTinBaseFragment.newInstance(item.questionId))
        }
    }
}
