/*
 * A multi-type list adapter: each item goes to the provider of its itemType for layout, binding,
 * attach and child clicks. It can load more, and tells its providers the fragment it serves.
 */
package com.auth.app16.cores.almost.basic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.auth.app16.cores.almost.JinNewMultiItemEntity
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Layout id 0 goes to BaseQuickAdapter because each row's layout comes from its provider in
 * onCreateDefViewHolder.
 */
class JinProviderAdapter<T : JinNewMultiItemEntity>(
    val attachFragment: Fragment?,
    providers: List<JinBaseItemProvider<T, TinsBaseViewHolder>>,
    data: MutableList<T>
) : BaseQuickAdapter<T, TinsBaseViewHolder>(0, data), LoadMoreModule {

    /**
     * Keyed by itemViewType; if two providers share a type, associateBy keeps the later one.
     */
    private val providers = providers.associateBy { it.itemViewType }

    override fun getDefItemViewType(position: Int): Int = data[position].itemType

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): TinsBaseViewHolder {
        // getValue throws NoSuchElementException when an item's itemType has no provider.
        val provider = providers.getValue(viewType)
        // Attached before any binding, so the provider's getAdapter and getContext are set by the
        // time convert runs.
        provider.attach(this, parent.context)
        return TinsBaseViewHolder(LayoutInflater.from(parent.context).inflate(provider.layoutId, parent, false))
    }

    override fun bindViewClickListener(viewHolder: TinsBaseViewHolder, viewType: Int) {
        super.bindViewClickListener(viewHolder, viewType)
        val provider = providers[viewType] ?: return
        provider.childClickViewIds.forEach { id ->
            viewHolder.getViewOrNull<View>(id)?.setOnClickListener { v ->
                val position = viewHolder.bindingAdapterPosition - headerLayoutCount
                // The range check drops clicks on a row that is gone (position -1) or lies outside
                // the data.
                if (position in data.indices) provider.onChildClick(viewHolder, v, data[position], position)
            }
        }
    }

    override fun convert(holder: TinsBaseViewHolder, item: T) {
        // A type with no provider leaves the row unbound here instead of throwing.
        providers[holder.itemViewType]?.convert(holder, item)
    }

    override fun onViewAttachedToWindow(holder: TinsBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        providers[holder.itemViewType]?.onViewAttachedToWindow(holder)
    }
}
