/*
 * A frame that shows one of four states over whatever lies under it or inside it: loading, empty
 * (with mEmptyText), error (with mErrorText and a tap-to-retry that runs mRetryListener) or
 * content, in which the state views are hidden (and the frame itself when it holds no content).
 */
package com.auth.app16.cores.widgets.statelayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.auth.app16.sdk.R;

public class StateLayout extends FrameLayout {

    public String mErrorText;
    public String mEmptyText;
    public View.OnClickListener mRetryListener;

    private final View mLoadingView;
    private final View mEmptyView;
    private final View mErrorView;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.app_16_layout_state, this, true);
        mLoadingView = findViewById(R.id.mStateLoading);
        mEmptyView = findViewById(R.id.mStateEmpty);
        mErrorView = findViewById(R.id.mStateError);
        mErrorView.setOnClickListener(v -> {
            if (mRetryListener != null) mRetryListener.onClick(v);
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from XML are the content; the state views stay above them.
        mLoadingView.bringToFront();
        mEmptyView.bringToFront();
        mErrorView.bringToFront();
    }

    private void show(View state) {
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(state == mLoadingView ? VISIBLE : GONE);
        mEmptyView.setVisibility(state == mEmptyView ? VISIBLE : GONE);
        mErrorView.setVisibility(state == mErrorView ? VISIBLE : GONE);
    }

    public void showLoading() {
        show(mLoadingView);
    }

    public void showContent() {
        show(null);
        if (getChildCount() == 3) setVisibility(GONE);
    }

    public void showEmpty() {
        if (mEmptyText != null) ((TextView) findViewById(R.id.mStateEmptyText)).setText(mEmptyText);
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorText != null) ((TextView) findViewById(R.id.mStateErrorText)).setText(mErrorText);
        show(mErrorView);
    }

    public String getErrorText() {
        return mErrorText;
    }

    public void setErrorText(String errorText) {
        mErrorText = errorText;
        ((TextView) findViewById(R.id.mStateErrorText)).setText(errorText);
    }

    public void setErrorTextEx(String errorText) {
        setErrorText(errorText);
    }

    public void setMRetryAction(Runnable action) {
        mRetryListener = v -> action.run();
    }

    /** Without background the states float over the content under them. */
    public void setNoBackground(boolean noBackground) {
        int color = noBackground ? Color.TRANSPARENT : getResources().getColor(R.color.app_16_cores_state_bg);
        mLoadingView.setBackgroundColor(color);
        mEmptyView.setBackgroundColor(color);
        mErrorView.setBackgroundColor(color);
    }
}
