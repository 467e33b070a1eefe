/*
 * A list page: an optional fixed header (addFixedHeader), a pull-to-refresh RecyclerView of
 * getItemLayout() rows bound by convertItem, and a StateLayout (mLoading) over it. The list is
 * requested (onNetRequest) the first time the page is seen, then again each time it is seen if
 * alwaysRefresh, on pull-to-refresh, on retry from the error state and, if enableLoadMore, at the
 * end of the list. The subclass hands the rows to loadListData, or shows an error on mLoading.
 */
package com.auth.app16.cores;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder;
import com.auth.app16.cores.widgets.statelayout.StateLayout;
import com.auth.app16.sdk.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListTinFragment<T> extends TinBaseFragment {

    protected boolean alwaysRefresh = true;
    protected boolean enableLoadMore = true;
    protected RecyclerView mRecyclerView;
    protected BaseQuickAdapter<T, TinsBaseViewHolder> mAdapter;
    protected final List<T> mData = new ArrayList<>();
    protected StateLayout mLoading;
    protected View listEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mRequested;

    public abstract int getItemLayout();

    public abstract void convertItem(TinsBaseViewHolder holder, T item);

    public abstract void onNetRequest();

    @Override
    public int getLayoutId() {
        return R.layout.app_16_list_fragment;
    }

    @Override
    public void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        mLoading = view.findViewById(R.id.mLoading);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ListAdapter<>(this);
        mAdapter.setOnItemClickListener(this::onItemClick);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this::onNetRequest);
        mLoading.setMRetryAction(this::reload);
        BaseLoadMoreModule loadMore = mAdapter.getLoadMoreModule();
        loadMore.setEnableLoadMore(enableLoadMore);
        // A listener switches load-more on again at each setList, so a page without it has none.
        if (enableLoadMore) loadMore.setOnLoadMoreListener(this::onNetRequest);
        addHeaderAndFooterInList();
        int emptyLayout = getListEmptyLayout();
        if (emptyLayout != 0) {
            listEmptyView = LayoutInflater.from(getContext()).inflate(emptyLayout, mRecyclerView, false);
            preEmptyView();
            mAdapter.setEmptyView(listEmptyView);
        }
    }

    public void setAlwaysRefresh(boolean alwaysRefresh) {
        this.alwaysRefresh = alwaysRefresh;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (!mRequested || alwaysRefresh) {
            mRequested = true;
            reload();
        }
    }

    private void reload() {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoading.showLoading();
        onNetRequest();
    }

    /** Inflates layout into the page above the list. */
    public void addFixedHeader(int layout) {
        LayoutInflater.from(getContext()).inflate(layout, requireView().findViewById(R.id.mFixedHeader), true);
    }

    /** Adds headers or footers to mAdapter; called once the adapter exists. */
    public void addHeaderAndFooterInList() {
    }

    /** The layout shown when the list is empty (0 for none). */
    public int getListEmptyLayout() {
        return R.layout.app_16_layout_empty;
    }

    /** Prepares listEmptyView once it is inflated. */
    public void preEmptyView() {
    }

    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }

    /** Shows list: the whole list, or the next rows when loading more. */
    public void loadListData(List<T> list) {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoading.showContent();
        BaseLoadMoreModule loadMore = mAdapter.getLoadMoreModule();
        if (loadMore.isLoading()) {
            mAdapter.addData(list);
            if (list.isEmpty()) loadMore.loadMoreEnd();
            else loadMore.loadMoreComplete();
        } else {
            mAdapter.setList(list);
        }
    }

    private static class ListAdapter<T> extends BaseQuickAdapter<T, TinsBaseViewHolder> implements LoadMoreModule {
        private final SimpleListTinFragment<T> mPage;

        ListAdapter(SimpleListTinFragment<T> page) {
            super(page.getItemLayout(), page.mData);
            mPage = page;
        }

        @Override
        protected void convert(TinsBaseViewHolder holder, T item) {
            mPage.convertItem(holder, item);
        }

        @Override
        protected TinsBaseViewHolder createBaseViewHolder(View view) {
            return new TinsBaseViewHolder(view);
        }
    }
}
