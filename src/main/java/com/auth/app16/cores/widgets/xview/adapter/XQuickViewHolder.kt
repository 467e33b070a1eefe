/*
 * One item view of an XGridLayout, with chainable setters for CommAdapter.convert.
 */
package com.auth.app16.cores.widgets.xview.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.auth.app16.cores.utils.ImgLoaderCallback
import com.auth.app16.cores.utils.netUrl

/**
 * Each setter looks its view up by id on every call and returns this holder, so calls can be
 * chained inside convert.
 */
class XQuickViewHolder(val itemView: View) {

    /**
     * If no view has this id, the safe call skips the update and the chain goes on.
     */
    fun setText(@IdRes viewId: Int, text: CharSequence?): XQuickViewHolder? = apply {
        itemView.findViewById<TextView>(viewId)?.text = text
    }

    fun setImgNet(@IdRes viewId: Int, url: String?, callback: ImgLoaderCallback? = null): XQuickViewHolder? = apply {
        // A null url is passed on as an empty string.
        itemView.findViewById<ImageView>(viewId)?.netUrl(url ?: "", callback)
    }

    fun setVisible(@IdRes viewId: Int, visible: Boolean): XQuickViewHolder? = apply {
        // GONE removes the view from layout, not just from sight.
        itemView.findViewById<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnClickListener(listener: View.OnClickListener): XQuickViewHolder? = apply {
        // This overload makes the whole item view clickable; the one below targets a single child
        // found by id.
        itemView.setOnClickListener(listener)
    }

    fun setOnClickListener(@IdRes viewId: Int, listener: View.OnClickListener): XQuickViewHolder? = apply {
        itemView.findViewById<View>(viewId)?.setOnClickListener(listener)
    }
}
