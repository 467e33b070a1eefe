/*
 * Stand-in for XPopup's XPopupUtils (not served here): the status bar height of a window.
 */
package com.auth.app16.libls.xpopup.util;

import android.content.res.Resources;
import android.view.Window;

public class XPopupUtils {
    public static int getStatusBarHeight(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
