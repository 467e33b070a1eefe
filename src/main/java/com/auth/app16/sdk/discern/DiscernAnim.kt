/*
 * Runs the ripple transitions between two stacked ViewPanelView screens. enterInAnim reveals a
 * content panel over its preview and fades the preview out. exitAnim does the reverse, using the
 * content panel's own mPreView. Both fall back to plain alpha fades when a needed view is missing.
 */
package com.auth.app16.sdk.discern

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.auth.app16.cores.utils.goneAlphaAnimation
import com.auth.app16.cores.utils.visibleAlphaAnimation
import com.auth.app16.cores.widgets.RippleAnimation
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16

object DiscernAnim {
    fun enterInAnim(mPreView: ViewPanelView?, mContentView: ViewPanelView?) {
        if (null == mPreView || null == mContentView) {
            mPreView?.let { goneAlphaAnimation(it) }
            mContentView?.let { visibleAlphaAnimation(it) }
            return
        }
        mContentView.visibility = View.VISIBLE
        // Tints the preview with an overlay colour during the ripple; exitAnim clears the
        // preview's foreground when its ripple ends.
        mPreView.foreground =
            ColorDrawable(ContextCompat.getColor(AppHolder16.context, R.color.app_16_white_1a))
        RippleAnimation().spread(mContentView) { goneAlphaAnimation(mPreView) }
    }

    fun exitAnim(mContentView: ViewPanelView?, onEnd: (() -> Unit)? = null) {
        // Also true when mContentView is null; onEnd then still runs at once.
        if (null == mContentView?.mPreView) {
            mContentView?.mPreView?.let { visibleAlphaAnimation(it) }
            mContentView?.let { goneAlphaAnimation(it) }
            onEnd?.invoke()
            return
        }
        mContentView.mPreView?.let { visibleAlphaAnimation(it) }
        mContentView.foreground =
            ColorDrawable(ContextCompat.getColor(AppHolder16.context, R.color.app_16_white_1a))
        RippleAnimation().close(mContentView) {
            mContentView.mPreView?.foreground = ColorDrawable(Color.TRANSPARENT)
            onEnd?.invoke()
        }
    }

    /**
     * Adds view.x for each view up the parent chain, giving the position relative to the root
     * view.
     */
    private fun getAbsoluteX(view: View): Float {
        var x: Float = view.x
        if (view.parent is View) x += getAbsoluteX(view.parent as View)
        return x
    }

    private fun getAbsoluteY(view: View): Float {
        var y: Float = view.y
        if (view.parent is View) y += getAbsoluteY(view.parent as View)
        return y
    }
}
