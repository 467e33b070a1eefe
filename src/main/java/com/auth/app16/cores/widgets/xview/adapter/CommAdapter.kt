/*
 * The items of an XGridLayout: each inflates layoutId and is bound by convert; replaceAll swaps
 * the items and redraws the grid.
 */
package com.auth.app16.cores.widgets.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.LayoutRes

abstract class CommAdapter<T>(private val context: Context, @param:LayoutRes private val layoutId: Int) : BaseAdapter() {

    /**
     * replaceAll copies the entries in, so later changes to the caller's list show only after the
     * next replaceAll.
     */
    private val data = ArrayList<T>()

    abstract fun convert(holder: XQuickViewHolder?, item: T?, position: Int)

    /**
     * A null list clears the items; either way, registered observers such as XGridLayout are
     * notified and redraw.
     */
    fun replaceAll(list: List<T>?) {
        data.clear()
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = data.size

    /**
     * An out-of-range position yields null rather than throwing, so convert can receive a null
     * item.
     */
    override fun getItem(position: Int): T? = data.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A given convertView is rebound in place; otherwise a new view is inflated, with parent
        // used only for its layout params since it is not attached.
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
        // A fresh holder wraps the view on every call, so holders keep no state between bindings.
        convert(XQuickViewHolder(view), getItem(position), position)
        return view
    }
}
