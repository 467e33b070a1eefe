/*
 * Stand-in for XPopup's LoadingPopupView (not served here): a spinner on a dark box in the middle.
 */
package com.auth.app16.libls.xpopup.impl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;

import com.auth.app16.libls.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {

    public LoadingPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xCC000000);
        box.setCornerRadius(pad / 2f);
        contentFrame.setBackground(box);
        contentFrame.setPadding(pad, pad, pad, pad);
        // Only a spinner is added. The library's loading popup can also show a title text.
        contentFrame.addView(new ProgressBar(getContext()));
    }
}
