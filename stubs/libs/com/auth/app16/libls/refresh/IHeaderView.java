/*
 * Stand-in for TwinklingRefreshLayout's header view contract (not served here): the view shown
 * above the content while it is pulled down and while it refreshes.
 */
package com.auth.app16.libls.refresh;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** fraction: pulled distance / distance that starts a refresh. */
    void onPullingDown(float fraction);

    void startAnim();

    void onFinish();
}
