/*
 * Lists the accounts that onAccountList returns, one row each with the user name and a delete
 * word, sized by mViewWidth and mViewHeight. A row tap reports its position through setOnAction.
 * A delete tap reports it through setOnItemDeleteAction; the caller removes the account from its
 * own list, and the rows are then read again from onAccountList.
 */
package com.auth.app16.sdk.discern.user_account_switch

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.sdk.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class HistoryAccountViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView) {

    var mViewWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
    var mViewHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT

    private var mOnAction: ((Int?) -> Unit)? = null
    private var mOnItemDeleteAction: ((Int?) -> Unit)? = null

    private val mAdapter =
        object : BaseQuickAdapter<AuthUser, BaseViewHolder>(R.layout.app_16_history_account_item) {
            override fun convert(holder: BaseViewHolder, item: AuthUser) {
                holder.setText(R.id.tv_account, item.user)
            }
        }

    /**
     * The accounts to list; the saved ones unless a subclass supplies its own list.
     */
    open fun onAccountList(): List<AuthUser> = AuthInfo.getAccountList()

    fun setOnAction(action: ((Int?) -> Unit)?) {
        mOnAction = action
    }

    fun setOnItemDeleteAction(action: ((Int?) -> Unit)?) {
        mOnItemDeleteAction = action
    }

    override fun getLayoutId(): Int = R.layout.app_16_history_account_view_panel

    override fun initView() {
        mContentView?.findViewById<RecyclerView>(R.id.mAccountLs)?.let {
            it.layoutManager = LinearLayoutManager(mContext)
            it.adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { _, _, position -> mOnAction?.invoke(position) }
        mAdapter.addChildClickViewIds(R.id.mDelete)
        // The caller removes the row from its list; the rows are then rebuilt from that list.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            mOnItemDeleteAction?.invoke(position)
            onRefresh()
        }
        onRefresh()
    }

    private fun onRefresh() {
        mAdapter.setList(onAccountList().toList())
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = mViewWidth
            height = mViewHeight
        }
    }
}
