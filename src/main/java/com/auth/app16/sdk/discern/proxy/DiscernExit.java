package com.auth.app16.sdk.discern.proxy;

/**
 * Describe: 扫码界面 点击返回 逻辑
 */
public interface DiscernExit {

    //扫码界面 点击返回 逻辑
    void onLoginExit();
}
