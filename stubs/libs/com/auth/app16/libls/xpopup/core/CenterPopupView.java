/*
 * Stand-in for XPopup's CenterPopupView (not served here): a popup in the middle of the window,
 * getPopupWidth / popupHeight wide and high when given, else as big as its content.
 */
package com.auth.app16.libls.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams contentParams() {
        int height = popupInfo.popupHeight > 0 ? popupInfo.popupHeight : getPopupHeight();
        return new FrameLayout.LayoutParams(sizeOr(getPopupWidth(), LayoutParams.WRAP_CONTENT),
                sizeOr(height, LayoutParams.WRAP_CONTENT), Gravity.CENTER);
    }
}
