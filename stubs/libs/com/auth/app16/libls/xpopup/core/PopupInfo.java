/*
 * Stand-in for XPopup's PopupInfo (not served here): the options a popup was built with.
 */
package com.auth.app16.libls.xpopup.core;

import com.auth.app16.libls.xpopup.enums.PopupPosition;
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public int shadowBgColor = 0x7F000000;
    public PopupPosition popupPosition = PopupPosition.Left;
    public int maxWidth;
    public int maxHeight;
    public int popupHeight;
    public SimpleCallback callback;
}
