/*
 * Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (not served here): what a pull
 * starts, refreshing or loading more.
 */
package com.auth.app16.libls.refresh;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
