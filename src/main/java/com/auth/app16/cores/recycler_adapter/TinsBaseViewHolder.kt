/*
 * The view holder of the core's list adapters: BaseViewHolder with chainable setters that return
 * this type, network images and visibility switches.
 */
package com.auth.app16.cores.recycler_adapter

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.auth.app16.cores.utils.netUrl
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class TinsBaseViewHolder(view: View) : BaseViewHolder(view) {

    override fun setText(@IdRes viewId: Int, value: CharSequence?): TinsBaseViewHolder =
        apply { super.setText(viewId, value) }

    override fun setImageResource(@IdRes viewId: Int, @DrawableRes imageResId: Int): TinsBaseViewHolder =
        apply { super.setImageResource(viewId, imageResId) }

    /** Clears the image, then loads url (a null or empty url leaves it empty). */
    fun setImageNetUrl(@IdRes viewId: Int, url: String?): TinsBaseViewHolder = apply {
        getViewOrNull<ImageView>(viewId)?.apply {
            setImageDrawable(null)
            netUrl(url ?: "")
        }
    }

    /** Loads url, keeping what the view shows until it arrives. */
    fun setImageNetUrlNor(@IdRes viewId: Int, url: String): TinsBaseViewHolder = apply {
        getViewOrNull<ImageView>(viewId)?.netUrl(url)
    }

    /** VISIBLE or GONE. */
    fun setViewVisible(@IdRes viewId: Int, visible: Boolean): TinsBaseViewHolder = apply {
        getViewOrNull<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** VISIBLE or INVISIBLE (keeps the place). */
    fun setJsVisible(@IdRes viewId: Int, visible: Boolean): TinsBaseViewHolder = apply {
        getViewOrNull<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
