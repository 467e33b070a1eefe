/*
 * A paged multi-type list page: a pull-to-refresh RecyclerView whose rows come from the providers
 * of listItemProviderList, a pinned area (mContent, hidden until used) above it. The first page
 * (mPrimaryPageIndex) is requested when the page is first seen, and again each time it is seen if
 * isAlwaysRefresh; pull-to-refresh asks for the first page again (onRefresh), the list end for the
 * next one if isEnableLoadMore. loadListData shows a page (the first replaces the list), onEndUp
 * ends refreshing and loading more.
 */
package com.auth.app16.cores

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.auth.app16.cores.almost.JinNewMultiItemEntity
import com.auth.app16.cores.almost.basic.JinBaseItemProvider
import com.auth.app16.cores.almost.basic.JinProviderAdapter
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.sdk.R

abstract class TinMultiListFragment<T : JinNewMultiItemEntity, P : JinBaseItemProvider<T, TinsBaseViewHolder>> :
    TinBaseFragment() {

    var isAddDividerItemDecoration = true
    var isEnableLoadMore = true
    var isAlwaysRefresh = false
    /** Until the first page arrives, requests show the loading spinner. */
    var isMFirstRequest = true

    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var mContent: ViewGroup? = null
    var mRecyclerView: RecyclerView? = null
    var mAdapter: JinProviderAdapter<T>? = null
    val mData: MutableList<T> = ArrayList()

    var mPrimaryPageIndex = 1
    private var mPageIndex = mPrimaryPageIndex
    private var mRequested = false

    abstract fun listItemProviderList(): List<P>

    abstract fun onNetRequest()

    override fun getLayoutId(): Int = R.layout.app_16_list_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        mContent = view.findViewById(R.id.mContent)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        view.findViewById<View>(R.id.mLoading)?.visibility = View.GONE
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        if (isAddDividerItemDecoration) {
            mRecyclerView?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        mAdapter = JinProviderAdapter(this, listItemProviderList(), mData).also {
            it.loadMoreModule.isEnableLoadMore = isEnableLoadMore
            // A listener switches load-more on again at each setList, so a page without it has none.
            if (isEnableLoadMore) it.loadMoreModule.setOnLoadMoreListener { onNetRequest() }
        }
        mRecyclerView?.adapter = mAdapter
        mSwipeRefreshLayout?.setOnRefreshListener { onRefresh() }
        addHeaderAndFooterInList()
        onInitView(savedInstanceState)
    }

    open fun onInitView(savedInstanceState: Bundle?) {}

    open fun addHeaderAndFooterInList() {}

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (!mRequested || isAlwaysRefresh) {
            mRequested = true
            setPageIndex(mPrimaryPageIndex)
            mSwipeRefreshLayout?.isRefreshing = isMFirstRequest
            onNetRequest()
        }
    }

    open fun onRefresh() {
        setPageIndex(mPrimaryPageIndex)
        onNetRequest()
    }

    fun setPageIndex(pageIndex: Int) {
        mPageIndex = pageIndex
    }

    fun loadListData(list: List<T>) {
        isMFirstRequest = false
        mSwipeRefreshLayout?.isRefreshing = false
        val loadMore = mAdapter?.loadMoreModule
        if (mPageIndex == mPrimaryPageIndex) mAdapter?.setList(list) else mAdapter?.addData(list)
        if (loadMore?.isLoading == true) {
            if (list.isEmpty()) loadMore.loadMoreEnd() else loadMore.loadMoreComplete()
        }
        mPageIndex++
    }

    fun onEndUp() {
        mSwipeRefreshLayout?.isRefreshing = false
        mAdapter?.loadMoreModule?.takeIf { it.isLoading }?.loadMoreEnd()
    }
}
