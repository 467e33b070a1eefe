/*
 * Stand-in for PanelSwitchHelper's PanelView (not served here): a panel that shows the layout
 * app:panel_layout and is opened by the view app:panel_trigger. It sits, with its sibling panels,
 * in a container under the page's content; PanelSwitchHelper sizes and shows them.
 */
package com.auth.app16.libls.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.auth.app16.sdk.R

class PanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IPanelView {

    override val bindingTriggerViewId: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PanelView)
        bindingTriggerViewId = a.getResourceId(R.styleable.PanelView_panel_trigger, NO_ID)
        val layout = a.getResourceId(R.styleable.PanelView_panel_layout, 0)
        a.recycle()
        if (layout != 0) LayoutInflater.from(context).inflate(layout, this, true)
    }
}
