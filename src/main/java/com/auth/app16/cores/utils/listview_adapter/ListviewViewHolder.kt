/*
 * Holds one ListView row and its looked-up views, with chainable setters for the adapters' convert.
 */
package com.auth.app16.cores.utils.listview_adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.auth.app16.cores.utils.netUrl

class ListviewViewHolder private constructor(val convertView: View) {

    private val views = SparseArray<View>()

    /**
     * Returns the view from the cache, or finds it in the row and caches it; an id the row lacks
     * gives null and is looked up again on every call. The cast is unchecked, so asking for the
     * wrong type fails only where the caller uses the result.
     */
    fun <V : View> getView(@IdRes viewId: Int): V? {
        @Suppress("UNCHECKED_CAST")
        return (views[viewId] ?: convertView.findViewById<View>(viewId)?.also { views.put(viewId, it) }) as V?
    }

    fun setText(@IdRes viewId: Int, text: CharSequence?): ListviewViewHolder = apply {
        // Each setter does nothing when the id is not in the row, and returns this so calls chain.
        getView<TextView>(viewId)?.text = text
    }

    fun setImageResource(@IdRes viewId: Int, @DrawableRes resId: Int): ListviewViewHolder = apply {
        getView<ImageView>(viewId)?.setImageResource(resId)
    }

    /** Loads the image at url, keeping what the view shows while it loads. */
    fun setImageByNorUrl(@IdRes viewId: Int, url: String?): ListviewViewHolder = apply {
        // A null url becomes "", which netUrl ignores, so a recycled row keeps the image it showed
        // for its previous item.
        getView<ImageView>(viewId)?.netUrl(url ?: "")
    }

    /** Clears the view, then loads the image at url. */
    fun setImageByUrl(@IdRes viewId: Int, url: String?): ListviewViewHolder = setImageByUrl(viewId, url, 0)

    /** Shows placeholder (none for 0), then loads the image at url. */
    fun setImageByUrl(@IdRes viewId: Int, url: String?, @DrawableRes placeholder: Int): ListviewViewHolder = apply {
        getView<ImageView>(viewId)?.apply {
            // Clearing first keeps a recycled row from showing the previous item's image while the
            // new one loads, or for good when url is null or empty.
            if (placeholder != 0) setImageResource(placeholder) else setImageDrawable(null)
            netUrl(url ?: "")
        }
    }

    fun setViewSelected(@IdRes viewId: Int, selected: Boolean): ListviewViewHolder = apply {
        getView<View>(viewId)?.isSelected = selected
    }

    fun setVisible(@IdRes viewId: Int, visible: Boolean): ListviewViewHolder = apply {
        // false gives GONE, not INVISIBLE, so the row's layout closes the gap.
        getView<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBgResource(@IdRes viewId: Int, @DrawableRes resId: Int): ListviewViewHolder = apply {
        getView<View>(viewId)?.setBackgroundResource(resId)
    }

    companion object {
        /**
         * A recycled row carries its holder in its tag, so its cache is reused. Otherwise the
         * layout is inflated against parent without attaching it, so the parent's layout params
         * apply and the ListView adds the row itself.
         */
        fun get(context: Context, convertView: View?, parent: ViewGroup?, layoutId: Int): ListviewViewHolder =
            convertView?.tag as? ListviewViewHolder
                ?: ListviewViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
                    .also { it.convertView.tag = it }
    }
}
