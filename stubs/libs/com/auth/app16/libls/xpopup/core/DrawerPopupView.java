/*
 * Stand-in for XPopup's DrawerPopupView (not served here): a popup along the left edge of the
 * window, or the right one for PopupPosition.Right, getPopupWidth wide and full height unless
 * getPopupHeight says otherwise.
 */
package com.auth.app16.libls.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.auth.app16.libls.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {

    public DrawerPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams contentParams() {
        int side = popupInfo.popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
        return new FrameLayout.LayoutParams(sizeOr(getPopupWidth(), LayoutParams.WRAP_CONTENT),
                sizeOr(getPopupHeight(), LayoutParams.MATCH_PARENT), side | Gravity.CENTER_VERTICAL);
    }
}
