/*
 * Lazily created singleton that answers which distribution channel the app runs under by comparing
 * AppInfo.gameChanel with fixed strings.
 */
package com.auth.app16.sdk.utils;

import com.auth.app16.cores.utils.AppInfo;
import com.auth.app16.sdk.ovum.AppHolder16;

public class HttpImpl {

    public boolean isShowHintUserInfo = false;
    private final int isOnEmulator = -1;

    private HttpImpl() {
    }

    public static HttpImpl getInstance() {
        return HttpImpl.LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final HttpImpl INSTANCE = new HttpImpl();
    }


    /**
     * 是否为 android 渠道
     */
    public boolean isAndroidChanel() {
        // Exact, case-sensitive comparison, so "Android" or a null channel returns false.
        String currentChanel = AppInfo.gameChanel(AppHolder16.getContext());
        return "android".equals(currentChanel);
    }

    /**
     * 是否为 Google 渠道
     */
    public boolean isGoogleChanel() {
        String currentChanel = AppInfo.gameChanel(AppHolder16.getContext());
        return "Google".equals(currentChanel);
    }

    /**
     * 判断模拟器
     *
     * @return int
     */
    public int isEmulator() {
        return isOnEmulator;
    }

}
