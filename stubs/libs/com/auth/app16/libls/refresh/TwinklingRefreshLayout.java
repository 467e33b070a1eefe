/*
 * Stand-in for TwinklingRefreshLayout (not served here): wraps one scrolling view. Pulling it down
 * at its top (or up at its end) moves it and shows the header (or bottom) view; let go past 60 dp
 * and the listener's onRefresh (or onLoadMore) runs until finishRefreshing (or finishLoadmore)
 * moves it back.
 */
package com.auth.app16.libls.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int trigger;
    private final int touchSlop;
    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean busy;
    private float downY;
    private View content;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    public void setHeaderView(IHeaderView header) {
        if (this.header != null) removeView(this.header.getView());
        this.header = header;
        addEdgeView(header.getView(), Gravity.TOP);
    }

    public void setBottomView(IBottomView bottom) {
        if (this.bottom != null) removeView(this.bottom.getView());
        this.bottom = bottom;
        addEdgeView(bottom.getView(), Gravity.BOTTOM);
    }

    private void addEdgeView(View view, int gravity) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, trigger, gravity));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /**
     * Here finishing only tells the header or bottom view and slides the content back. The library
     * also calls the listener's onFinishRefresh or onFinishLoadMore, which this stub's adapter
     * does not have.
     */
    public void finishRefreshing() {
        if (header != null) header.onFinish();
        reset();
    }

    public void finishLoadmore() {
        if (bottom != null) bottom.onFinish();
        reset();
    }

    private void reset() {
        busy = false;
        if (content != null) content.animate().translationY(0).setDuration(200).start();
        if (header != null) header.getView().setVisibility(GONE);
        if (bottom != null) bottom.getView().setVisibility(GONE);
    }

    private boolean canPull(float dy) {
        if (busy || content == null || Math.abs(dy) < touchSlop) return false;
        return dy > 0 ? enableRefresh && !content.canScrollVertically(-1)
                : enableLoadmore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float drag = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (busy || content == null) return true;
                drag = drag > 0 ? (enableRefresh ? Math.min(drag, 2f * trigger) : 0) : (enableLoadmore ? Math.max(drag, -2f * trigger) : 0);
                content.setTranslationY(drag);
                if (drag > 0 && header != null) {
                    header.getView().setVisibility(VISIBLE);
                    header.onPullingDown(drag / trigger);
                } else if (drag < 0 && bottom != null) {
                    bottom.getView().setVisibility(VISIBLE);
                    bottom.onPullingUp(-drag / trigger);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (busy || content == null) return true;
                if (enableRefresh && drag >= trigger) {
                    busy = true;
                    content.setTranslationY(trigger);
                    if (header != null) header.startAnim();
                    if (listener != null) listener.onRefresh(this);
                } else if (enableLoadmore && drag <= -trigger) {
                    busy = true;
                    content.setTranslationY(-trigger);
                    if (bottom != null) bottom.startAnim();
                    if (listener != null) listener.onLoadMore(this);
                } else {
                    reset();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
