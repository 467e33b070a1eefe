/*
 * Stand-in for XPopup's OnConfirmListener (not served here): the confirm button was tapped.
 */
package com.auth.app16.libls.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
