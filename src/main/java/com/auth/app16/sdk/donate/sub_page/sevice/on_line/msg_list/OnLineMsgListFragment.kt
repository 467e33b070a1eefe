/*
 * Shows a chat conversation as a multi-type list with one header that scrolls with the messages
 * and a copy pinned above them. A lazily built DataRepository loads the messages and pushes them
 * back through the DataRepositoryCallback methods this fragment implements. Older pages are
 * inserted at the top, polled pages are appended at the bottom, and reads of unread messages and
 * read receipts work on the adapter's current data. Scroll events swap state between the two
 * headers and report the empty space under the last row to an optional UnfilledHeight listener.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.auth.app16.cores.TinMultiListFragment
import com.auth.app16.cores.almost.basic.JinBaseItemProvider
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.libls.panel.PanelSwitchHelper
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatAddBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.OnLineBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider.ServiceMoreMsgProvider
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider.ServiceMsgEmjProvider
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider.ServiceMsgImgProvider
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider.ServiceMsgProvider
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider.ServiceMsgVideoProvider
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider.UserMsgImgProvider
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider.UserMsgProvider
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.provider.UserMsgVideoProvider
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.DataRepository
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.DataRepositoryCallback
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.OnLineMsgListTouchListener
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.UnfilledHeight
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.view.OnLineMsgListHeaderTwo

class OnLineMsgListFragment :
    TinMultiListFragment<OnLineMsgBean, JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>>(),
    DataRepositoryCallback {



    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.setMUnfilledHeight(mUnfilledHeight)
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.setMServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isMSuperBackPressedSupport = false
        isAddDividerItemDecoration = false
        isEnableLoadMore = false
        isAlwaysRefresh = true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.app_16_cs_line_third)
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.app_16_cs_line,
            R.color.app_16_cs_line,
            R.color.app_16_cs_line
        )
        mSwipeRefreshLayout?.elevation = 0f
            Log.d(TAG, "onInitView: ")

        // The pinned header sits in mContent above the list, and its twin is added to the adapter
        // in addHeaderAndFooterInList, so both exist once the view is built.
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderFixTwo?.onFixed()
        mContent?.addView(mHeaderFixTwo)
        mContent?.visibility = View.VISIBLE
        mRecyclerView?.setPadding(
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            0
        )
        // With clipToPadding off, rows stay visible while they scroll through the 16dp top padding
        // instead of being cut at its edge.
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        // The listener gets whatever mHelper holds right now, so mHelper has to be assigned before
        // the view is initialised.
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                exChanged()
                // 计算滚动状态
                val lm = recyclerView.layoutManager
                if (lm is LinearLayoutManager) {
                    // 底部内容距离列表的位置
                    val childCount = recyclerView.childCount
                    if (childCount > 0) {
                        val lastChild = recyclerView.getChildAt(childCount - 1)
                        val bottom = lastChild.bottom
                        // A positive result means the content does not fill the list: with height
                        // 1000, bottom padding 0 and the last row ending at 700, 300 is reported.
                        // A last row cut off below the list gives a negative value.
                        val mh = recyclerView.height - recyclerView.paddingBottom
                        mRepository.getMUnfilledHeight()?.setUnfilledHeight(mh - bottom)
                    }
                }
            }
        })
        // The repository is given this fragment and callback before any request runs, because its
        // results come back only through this callback.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
        onUpData()
    }

    private fun exChanged() {
        val manager = mRecyclerView?.layoutManager as LinearLayoutManager
        val firstPosition = manager.findFirstVisibleItemPosition()
        val firstView = manager.findViewByPosition(firstPosition)
        val itemHeight = firstView?.height ?: 0
        val itemTop = firstView?.top ?: 0
        // Treats every row as the first visible row's height. With position 0, height 300 and top
        // -120, scrollY is 120. A header content height of 200 sets the threshold at 100, so the
        // pinned header takes the scrolling header's state.
        val scrollY = firstPosition * itemHeight - itemTop
        val headerHeight = mHeaderScrollTwo?.contentFraHeight() ?: 0
        if (scrollY >= itemHeight - headerHeight) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
    }

    fun scrollToBottom() {
        val manager = mRecyclerView?.layoutManager
        if (manager is LinearLayoutManager) {
            // Adapter positions count header views, so with 5 messages and 1 header the last
            // position is 5.
            val count = mData.size + (mAdapter?.headerLayoutCount ?: 0)
            if (count > 0) {
                manager.scrollToPosition(count - 1)
            }
        }
    }

    override fun onRefresh() {
        isMFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        setPageIndex(mPrimaryPageIndex)
        onRefreshNetRequest()
    }

    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(true)
    }

    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            // A non-empty cache is shown at once and polling starts. Otherwise, or if reading the
            // cache throws, history is fetched from the service with false.
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()){
                    chatList(it)
                    mRepository.chatLsLooperFormService()
                }else{
                    mRepository.getHistoryFromService(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(false)
        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val headerScroll = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderScrollTwo = headerScroll
        mAdapter?.addHeaderView(headerScroll)
    }

    override fun listItemProviderList(): List<JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>> {
        return arrayListOf(
            UserMsgProvider(),
            UserMsgImgProvider(),
            ServiceMsgProvider(),
            ServiceMoreMsgProvider(),
            ServiceMsgImgProvider(),
            UserMsgVideoProvider(),
            ServiceMsgVideoProvider(),
            ServiceMsgEmjProvider()
        )
    }


    /**
     * The repository receives the current list before the base class tears the fragment down. The
     * unfilled-height listener and panel helper are cleared afterwards.
     */
    override fun onDestroy() {
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

    fun setWorkId(workId: String) {
        mRepository.setWorkId(workId)
    }


    fun getChatInfo(): OnLineBean? {
        return mRepository.getInfo()
    }

    var mHelper: PanelSwitchHelper? = null

    fun onUpData() {
        if (mRepository.getInfo() != null) {
            mHeaderScrollTwo?.upData(mRepository.getInfo())
            mHeaderFixTwo?.upData(mRepository.getInfo())
        }
    }

    /**
     * The repository turns the raw beans into list items, which are appended, and the list always
     * jumps to the newest row.
     */
    fun addChatModel(list: List<ChatAddBean>) {
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }

    /**
     * New items are appended by polling and older pages are inserted at the front, so the last
     * item holds the newest chat loaded and the first holds the oldest.
     */
    override val lastChat: ChatListBean?
        get() = if (mData.isEmpty()) { null } else { mData.last().mChatModel }


    override val firstChat: ChatListBean?
        get() = if (mData.isEmpty()) { null } else { mData.first().mChatModel }

    /**
     * An empty result calls onEndUp instead of loading; either way the list scrolls to the bottom.
     */
    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        if (ls.isNotEmpty()) loadListData(ls) else onEndUp()
        scrollToBottom()
    }

    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) { chatList(ls) } else {
            mAdapter?.addData(0, ls)
            // This position is the row that was first before the insert: 10 older items plus 1
            // header gives 11. The -32dp smooth scroll then shows a strip of the inserted items
            // above it.
            val position = ls.size + (mAdapter?.headerLayoutCount ?: 0)
            mRecyclerView?.scrollToPosition(position)
            mRecyclerView?.smoothScrollBy(
                0,
                -SizeUtils.dp2px(32f).toInt()
            )
        }
        // Runs after both branches, so a refresh that finds an empty list ends the same way.
        onEndUp()
    }

    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) { chatList(ls) } else {
            // Checked before adding, because after the append the list could always scroll down.
            // The list follows new messages only if the user was already at the bottom.
            val isBottom = mRecyclerView?.canScrollVertically(1) == false
            mAdapter?.addData(ls)
            if (isBottom) {
                scrollToBottom()
            }
        }
    }

    /**
     * Collects only models flagged isOnUserId that are still unread; items without a model are
     * skipped.
     */
    override val chatListUnRead: List<ChatListBean>
        get() {
            val list = ArrayList<ChatListBean>()
            for (bean in mData) {
                var model = bean.mChatModel
                if (model != null && model.isOnUserId() && model.isUnRead()) {
                    list.add(model)
                }
            }
            return list
        }

    /**
     * Keys are chat ids and values become readContent. Each match is marked read as "1" and its
     * row is redrawn at uiPos, or at 0 when there is no model. Every entry scans the whole list,
     * so the cost is entries times items.
     */
    override fun refreshReadList(map: Map<String, String>) {
        for (entry in map.entries) {
            for (bean in mData) {
                val model = bean.mChatModel
                if (entry.key == model?.chatId ?: "") {
                    model?.isRead = "1"
                    model?.isReadContent = entry.value
                    mAdapter?.notifyItemChanged(model?.uiPos ?: 0)
                }
            }
        }
    }

    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }



    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null

    /**
     * Built on first access, which can be a setter called before onInitView, so values set early
     * are kept.
     */
    private val mRepository by lazy { DataRepository() }




    companion object {
        private const val TAG = "OnLineMsgListFragment"

        /**
         * The arguments bundle is empty; all configuration happens through the setters after
         * creation.
         */
        fun newInstance(): OnLineMsgListFragment {
            val bundle = Bundle()
            val fragment = OnLineMsgListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
