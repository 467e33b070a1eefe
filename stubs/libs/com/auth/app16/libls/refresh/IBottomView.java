/*
 * Stand-in for TwinklingRefreshLayout's bottom view contract (not served here): the view shown
 * below the content while it is pulled up and while it loads more.
 */
package com.auth.app16.libls.refresh;

import android.view.View;

public interface IBottomView {
    View getView();

    /** fraction: pulled distance / distance that starts loading more. */
    void onPullingUp(float fraction);

    void startAnim();

    void onFinish();
}
