/*
 * A row of BottomBarTabs sharing the width. Tapping a tab or setCurrentItem selects it and tells
 * the listener (onTabSelected with the previous position, onTabUnselected for the previous tab,
 * onTabReselected when it was already selected).
 */
package com.auth.app16.cores.widgets.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val tabs = ArrayList<BottomBarTab>()
    private var listener: OnTabSelectedListener? = null
    private var current = -1

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar = apply {
        val position = tabs.size
        tabs.add(tab)
        tab.setOnClickListener { setCurrentItem(position) }
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    fun setCurrentItem(position: Int) {
        if (position !in tabs.indices) return
        if (position == current) {
            listener?.onTabReselected(position)
            return
        }
        val pre = current
        tabs.getOrNull(pre)?.isSelected = false
        tabs[position].isSelected = true
        current = position
        listener?.onTabSelected(position, pre)
        if (pre >= 0) listener?.onTabUnselected(pre)
    }

    fun getCurrentItemPosition(): Int = current
}
