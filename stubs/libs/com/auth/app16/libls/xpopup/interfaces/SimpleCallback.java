/*
 * Stand-in for XPopup's SimpleCallback (not served here): told when a popup is dismissed.
 */
package com.auth.app16.libls.xpopup.interfaces;

import com.auth.app16.libls.xpopup.core.BasePopupView;

public class SimpleCallback {
    public void onDismiss(BasePopupView popupView) {
    }
}
