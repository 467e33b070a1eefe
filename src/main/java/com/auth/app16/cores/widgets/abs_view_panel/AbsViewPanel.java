/*
 * A screen part that lives as a view inside a host container instead of as an activity or a
 * fragment. The constructor inflates getLayoutId() into the content view; addToParent attaches it
 * to mParentView for a proxy, runs initView and the enter animation. A panel added for a content
 * view (or for another panel) is stacked over it and keeps it as mPreView: the default animations
 * hide the view underneath on entry and show it again on exit. removeFromParent removes just this
 * panel (the one underneath gets onReViews), and when nothing lies underneath the proxy is asked to
 * remove everything; removeAllFromParent detaches this panel and passes the request down to the
 * proxy, up to the host.
 */
package com.auth.app16.cores.widgets.abs_view_panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class AbsViewPanel implements ViewPanelProxy {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected ViewPanelView mContentView;

    private ViewPanelView mPreView;
    private ViewPanelProxy mProxy;

    public AbsViewPanel(Context context, ViewGroup mParentView) {
        this.mContext = context;
        this.mParentView = mParentView;
        mContentView = new ViewPanelView(context);
        mContentView.mCurrentProxy = this;
        LayoutInflater.from(context).inflate(getLayoutId(), mContentView, true);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public FrameLayout.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public AbsViewPanel addToParent(ViewPanelProxy proxy) {
        mProxy = proxy;
        if (proxy instanceof ViewPanelView) {
            mPreView = (ViewPanelView) proxy;
        } else if (proxy instanceof AbsViewPanel) {
            mPreView = ((AbsViewPanel) proxy).mContentView;
        }
        mContentView.mPreView = mPreView;
        mParentView.addView(mContentView, layoutParams());
        initView();
        enterInAnim(mPreView);
        return this;
    }

    public void enterInAnim(ViewPanelView mPreView) {
        mContentView.setVisibility(View.VISIBLE);
        if (mPreView != null && mPreView.getParent() == mParentView) mPreView.setVisibility(View.GONE);
    }

    public void exitAnim() {
        if (mPreView != null) mPreView.setVisibility(View.VISIBLE);
    }

    public void removeFromParent() {
        exitAnim();
        onRemove();
        if (mPreView == null && mProxy != null) mProxy.removeAllFromParent();
    }

    /**
     * Detaches the content view; the panel underneath, if any, becomes the top one again.
     */
    public void onRemove() {
        if (mContentView.getParent() == mParentView) mParentView.removeView(mContentView);
        if (mPreView != null && mPreView.mCurrentProxy != null) mPreView.mCurrentProxy.onReViews();
    }

    public void onReViews() {
    }

    @Override
    public void removeAllFromParent() {
        if (mContentView.getParent() == mParentView) mParentView.removeView(mContentView);
        if (mProxy != null) mProxy.removeAllFromParent();
    }
}
