/*
 * Shows the items of one itemType in a JinProviderAdapter: its layout, its binding (convert), its
 * attach hook and the clicks on the child views named by addChildClickViewIds. The adapter (and
 * through it the fragment it is attached to) and the context are set when the adapter takes it.
 */
package com.auth.app16.cores.almost.basic;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class JinBaseItemProvider<T, VH extends BaseViewHolder> {

    private Context context;
    private JinProviderAdapter<?> adapter;
    final List<Integer> childClickViewIds = new ArrayList<>();

    void attach(JinProviderAdapter<?> adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public JinProviderAdapter<?> getAdapter() {
        return adapter;
    }

    public void addChildClickViewIds(int... ids) {
        for (int id : ids) childClickViewIds.add(id);
    }

    public abstract int getItemViewType();

    public abstract int getLayoutId();

    public abstract void convert(VH helper, T item);

    public void onViewAttachedToWindow(VH holder) {
    }

    public void onChildClick(BaseViewHolder helper, View view, T data, int position) {
    }
}
