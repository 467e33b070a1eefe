/*
 * The content view of an AbsViewPanel: a FrameLayout holding the inflated panel layout. It knows
 * the panel that owns it (mCurrentProxy) and the content view it was stacked over (mPreView, null
 * for the bottom panel of a stack). As a proxy it passes remove-all requests to its panel.
 */
package com.auth.app16.cores.widgets.abs_view_panel

import android.content.Context
import android.widget.FrameLayout

class ViewPanelView(context: Context) : FrameLayout(context), ViewPanelProxy {

    @JvmField
    var mPreView: ViewPanelView? = null

    @JvmField
    var mCurrentProxy: AbsViewPanel? = null

    override fun removeAllFromParent() {
        mCurrentProxy?.removeAllFromParent()
    }
}
