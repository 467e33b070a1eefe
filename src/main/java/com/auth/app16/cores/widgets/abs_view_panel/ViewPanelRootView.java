/*
 * The container that view panels stack in. addViewHolder adds a panel for a host proxy, and
 * getLastViewHolderContentView returns the content view of the top panel, which hosts read on
 * back presses (a non-null mPreView there means a panel lies underneath).
 */
package com.auth.app16.cores.widgets.abs_view_panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPanelRootView extends FrameLayout {

    public ViewPanelRootView(Context context) {
        super(context);
    }

    public ViewPanelRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addViewHolder(ViewPanelProxy proxy, AbsViewPanel panel) {
        panel.addToParent(proxy);
    }

    public ViewPanelView getLastViewHolderContentView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ViewPanelView) return (ViewPanelView) child;
        }
        return null;
    }
}
