/*
 * The StateLayout under the name the activities and popups use, with its empty text and retry
 * listener reachable as properties.
 */
package com.auth.app16.cores.widgets.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.auth.app16.cores.widgets.statelayout.StateLayout;

public class LoadingLayout extends StateLayout {

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMEmptyText(String emptyText) {
        mEmptyText = emptyText;
    }

    public View.OnClickListener getRetryListener() {
        return mRetryListener;
    }

    public void setRetryListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }
}
