/*
 * A ListView adapter over a live list (changes to the list show after notifyDataSetChanged): each
 * row inflates layoutId once and is bound by convert through a ListviewViewHolder.
 */
package com.auth.app16.cores.utils.listview_adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.LayoutRes

abstract class CommonListviewAdapter<T>(
    private val context: Context,
    @param:LayoutRes private val layoutId: Int,
    private val data: MutableList<T>
) : BaseAdapter() {

    abstract fun convert(viewHolder: ListviewViewHolder?, item: T?, position: Int)

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): T? = data.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ListviewViewHolder.get(context, convertView, parent, layoutId)
        convert(holder, getItem(position), position)
        return holder.convertView
    }

    fun replace(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addAll(list: List<T>) {
        data.addAll(list)
        notifyDataSetChanged()
    }
}
