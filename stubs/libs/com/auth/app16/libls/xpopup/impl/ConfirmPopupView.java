/*
 * Stand-in for XPopup's ConfirmPopupView (not served here): a title, a message and the cancel
 * (hidden when isHideCancel) and confirm buttons; confirm runs the listener, both dismiss.
 */
package com.auth.app16.libls.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth.app16.libls.xpopup.core.CenterPopupView;
import com.auth.app16.libls.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {

    public boolean isHideCancel;
    private final CharSequence title;
    private final CharSequence content;
    private final OnConfirmListener listener;
    private CharSequence confirmText = "OK";
    /**
     * The button texts start as fixed English words. The library takes its defaults from its own
     * resources.
     */
    private CharSequence cancelText = "Cancel";

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, OnConfirmListener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    public ConfirmPopupView setConfirmText(CharSequence text) {
        confirmText = text;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence text) {
        cancelText = text;
        return this;
    }

    @Override
    protected int getPopupWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        contentFrame.setBackgroundColor(Color.WHITE);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        column.addView(text(title, 18, Color.BLACK));
        column.addView(text(content, 14, Color.DKGRAY));
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        TextView cancel = text(cancelText, 15, Color.GRAY);
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = text(confirmText, 15, 0xFF2F80ED);
        confirm.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
            dismiss();
        });
        if (!isHideCancel) buttons.addView(cancel);
        buttons.addView(confirm);
        column.addView(buttons);
        contentFrame.addView(column);
    }

    private TextView text(CharSequence s, int sp, int color) {
        TextView t = new TextView(getContext());
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        return t;
    }
}
