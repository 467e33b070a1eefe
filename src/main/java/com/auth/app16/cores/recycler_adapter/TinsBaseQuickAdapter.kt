/*
 * A single-layout BaseQuickAdapter whose items may be null (empty slots), with TinsBaseViewHolder
 * rows and clears() to empty it.
 */
package com.auth.app16.cores.recycler_adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

open class TinsBaseQuickAdapter<T>(layoutResId: Int) : BaseQuickAdapter<T?, TinsBaseViewHolder>(layoutResId) {

    override fun convert(holder: TinsBaseViewHolder, item: T?) {}

    override fun createBaseViewHolder(view: View): TinsBaseViewHolder = TinsBaseViewHolder(view)

    fun clears() {
        data.clear()
        notifyDataSetChanged()
    }
}
