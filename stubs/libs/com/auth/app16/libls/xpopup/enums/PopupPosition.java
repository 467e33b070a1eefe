/*
 * Stand-in for XPopup's PopupPosition (not served here): the side a drawer popup opens on.
 */
package com.auth.app16.libls.xpopup.enums;

public enum PopupPosition {
    Left, Right
}
