/*
 * Stand-in for XPopup (not served here): the builder of the popups the SDK shows. It collects the
 * options the SDK sets and hands them to a custom, loading or confirm popup.
 */
package com.auth.app16.libls.xpopup;

import android.content.Context;

import com.auth.app16.libls.xpopup.core.BasePopupView;
import com.auth.app16.libls.xpopup.core.PopupInfo;
import com.auth.app16.libls.xpopup.enums.PopupPosition;
import com.auth.app16.libls.xpopup.impl.ConfirmPopupView;
import com.auth.app16.libls.xpopup.impl.LoadingPopupView;
import com.auth.app16.libls.xpopup.interfaces.OnConfirmListener;
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback;

public class XPopup {

    public static class Builder {
        private final Context context;
        private final PopupInfo info = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean b) { info.dismissOnBackPressed = b; return this; }

        public Builder dismissOnTouchOutside(boolean b) { info.dismissOnTouchOutside = b; return this; }

        public Builder hasShadowBg(boolean b) { info.hasShadowBg = b; return this; }

        /** No blur here: a blurred background is drawn as the shadow. */
        public Builder hasBlurBg(boolean b) { if (b) info.hasShadowBg = true; return this; }

        public Builder shadowBgColor(int color) { info.shadowBgColor = color; return this; }

        /** The popup lives in the activity's own window, so the bar options change nothing. */
        public Builder hasStatusBarShadow(boolean b) { return this; }

        public Builder hasStatusBar(boolean b) { return this; }

        public Builder hasNavigationBar(boolean b) { return this; }

        public Builder moveUpToKeyboard(boolean b) { return this; }

        public Builder isDestroyOnDismiss(boolean b) { return this; }

        public Builder popupPosition(PopupPosition position) { info.popupPosition = position; return this; }

        public Builder maxWidth(int maxWidth) { info.maxWidth = maxWidth; return this; }

        public Builder maxHeight(int maxHeight) { info.maxHeight = maxHeight; return this; }

        public Builder popupHeight(int height) { info.popupHeight = height; return this; }

        public Builder setPopupCallback(SimpleCallback callback) { info.callback = callback; return this; }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = info;
            return popupView;
        }

        public LoadingPopupView asLoading() {
            return (LoadingPopupView) asCustom(new LoadingPopupView(context));
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return (ConfirmPopupView) asCustom(new ConfirmPopupView(context, title, content, listener));
        }
    }
}
