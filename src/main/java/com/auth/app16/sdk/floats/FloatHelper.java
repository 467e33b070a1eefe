/*
 * Keeps one shared floating layout for the process. createFloatView builds it on first use, swaps
 * in the given float view and asks the layout to show itself over the view's activity.
 * closeFloatView removes the window and drops the layout, so the next create starts fresh.
 * mStartPoint and its flag are written by the layout as it moves, so a reopened float keeps its
 * last position.
 */
package com.auth.app16.sdk.floats;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

public class FloatHelper {
    private FloatHelper() {
    }

    private static final class ManagerHolder {
        private static final FloatHelper HOLDER = new FloatHelper();
    }

    public static FloatHelper getInstance() {
        return ManagerHolder.HOLDER;
    }

    private TinFloatViewLayout mFloatView;

    public final Point mStartPoint = new Point(0, 0);
    public boolean isStartPointChanged = false;

    public boolean createFloatView(TinFloatView wrapper, FrameLayout.LayoutParams layoutParams) {
        if (mFloatView == null) {
            mFloatView = new TinFloatViewLayout(wrapper.getContext());
        }
        // Any child with the same simple class name is removed first, so each float view class has
        // at most one instance in the layout. The walk runs from the end, so a removal shifts no
        // child that is still to be read.
        String innerClzz = "" + wrapper.getClass().getSimpleName();
        int count = mFloatView.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View child = mFloatView.getChildAt(i);
            String clzz = "" + child.getClass().getSimpleName();
            {
                if (clzz.equals(innerClzz)) {
                    mFloatView.removeView(child);
                }
            }
        }
        mFloatView.addView(wrapper, layoutParams);
        // The cast fails unless the view was built with an Activity context. show returns false
        // while the activity has no window token yet and retries by itself.
        return mFloatView.show((Activity) wrapper.getContext(), layoutParams);
    }

    public void closeFloatView(TinFloatView floatView) {
        if (floatView == null) {
            return;
        }
        if (mFloatView != null) {
            mFloatView.close();
            mFloatView.removeView(floatView);
        }
        mFloatView = null;
    }
}
