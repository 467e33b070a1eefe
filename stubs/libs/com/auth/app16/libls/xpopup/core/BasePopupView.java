/*
 * Stand-in for XPopup's BasePopupView (not served here). show() lays the popup over the activity
 * (in its decor view): a shadow that fills the window and, in it, the content built from
 * getImplLayoutId (onCreate runs once, when first shown), placed by the subclass. Back and a tap
 * on the shadow dismiss it when the options allow; dismiss() removes it, then onDismiss and the
 * callback's onDismiss run.
 */
package com.auth.app16.libls.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();
    /** The frame that holds the popup's own views. */
    protected final ContentFrame contentFrame;
    private boolean created;
    private Activity activity;

    public BasePopupView(Context context) {
        super(context);
        contentFrame = new ContentFrame(context);
        contentFrame.setClickable(true);
        addView(contentFrame);
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) dismiss();
        });
        setFocusableInTouchMode(true);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /** How the content frame sits in the window. */
    protected abstract FrameLayout.LayoutParams contentParams();

    public Window getHostWindow() {
        return activity == null ? null : activity.getWindow();
    }

    public BasePopupView show() {
        if (getParent() != null) return this;
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        activity = c instanceof Activity ? (Activity) c : ActivityUtils.getTopActivity();
        if (activity == null) return this;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentFrame, true);
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? popupInfo.shadowBgColor : 0);
        contentFrame.maxWidth = popupInfo.maxWidth > 0 ? popupInfo.maxWidth : getMaxWidth();
        contentFrame.maxHeight = popupInfo.maxHeight > 0 ? popupInfo.maxHeight : getMaxHeight();
        contentFrame.setLayoutParams(contentParams());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        post(this::onShow);
        return this;
    }

    public void dismiss() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.callback != null) popupInfo.callback.onDismiss(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** A frame no larger than maxWidth x maxHeight (when set). */
    protected static class ContentFrame extends FrameLayout {
        int maxWidth;
        int maxHeight;

        ContentFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(cap(widthMeasureSpec, maxWidth), cap(heightMeasureSpec, maxHeight));
        }

        private static int cap(int spec, int max) {
            if (max <= 0) return spec;
            int size = MeasureSpec.getSize(spec);
            int mode = MeasureSpec.getMode(spec);
            if (mode == MeasureSpec.UNSPECIFIED || size > max) return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.EXACTLY ? mode : MeasureSpec.AT_MOST);
            return spec;
        }
    }

    static int sizeOr(int size, int fallback) {
        return size > 0 ? size : fallback;
    }
}
