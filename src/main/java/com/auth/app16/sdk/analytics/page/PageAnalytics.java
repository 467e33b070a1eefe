/*
 * Hooks into the lifecycle of every activity in the host application to drive SDK work. On
 * creation it locks the screen to sensor landscape, sets up the trade helper and fetches the game
 * API address. On resume it runs an emulator check, refreshes the token, queries past orders and
 * shows the floating widget. Pause, stop and destroy tear that widget down. The single instance is
 * reached through get(), and nothing happens until initialize() registers the callbacks on the
 * application context. The configurator's ready state gates both the address fetch and the order
 * query.
 */
package com.auth.app16.sdk.analytics.page;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.auth.app16.cores.data_clzz.AuthInfo;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.auth.app16.sdk.global_api.GlobalApi;
import com.auth.app16.sdk.ovum.AppHolder16;
import com.auth.app16.sdk.semblance.TinXF;
import com.auth.app16.sdk.utils.HttpImpl;
import com.auth.app16.sdk.utils.trade.BargainHelperIpm;

public class PageAnalytics {
    private static final String TAG = "PageAnalytics";
    /**
     * Bound to the main looper, so delayed retries of the address fetch run on the UI thread.
     */
    private final Handler mHandler;
    /**
     * Guards initialize so the callbacks are registered only once; later calls return at once.
     */
    private boolean isInit;


    private PageAnalytics() {
        mHandler = new Handler(Looper.getMainLooper());
    }


    public static PageAnalytics get() {
        return SingleHolder.INSTANCE;
    }

    public void initialize() {
        if (isInit) {
            return;
        }
        isInit = true;
        registerLifecycle();
    }

    private void registerLifecycle() {
        AppHolder16.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtils.dTag(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // 初始化直冲渠道
                BargainHelperIpm.getInstance().init(activity);
                // 域名
                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtils.dTag(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtils.dTag(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                HttpImpl.getInstance().isEmulator();
                queryConfigConfig(activity);

                // 显示悬浮窗
                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtils.dTag(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
                // 隐藏悬浮窗
                onHideFloating(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.dTag(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtils.dTag(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }
        });
    }

    //域名正常才去请求 历史付费
    private void queryConfigConfig(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        // Until the configurator is ready, nothing is refreshed or queried here; the next resume
        // of any activity tries again.
        if (!AppHolder16.getConfigurator().isReady()) {
            LogUtils.dTag(TAG, "queryConfigConfig Configurator isReady : " + AppHolder16.getConfigurator().isReady());
            return;
        }
        // 刷新一次 token
        GlobalApi.refreshToken();
        // The token refresh above runs before this check, so it happens even for a logged-out
        // user; only the order query is skipped.
        if (AuthInfo.isLoginOut()) {
            LogUtils.dTag(TAG, "queryConfigConfig isLoginOut: " + AuthInfo.isLoginOut());
            return;
        }
        // The scan panel is recognised by its exact simple name, so renaming that activity class
        // turns this flag false.
        boolean isDiscernPanel = simpleName.equals("DiscernPanel");
        BargainHelperIpm.getInstance().queryHistoryOrder(activity, isDiscernPanel);
    }


    // 请求 动态 域名
    private void requestGameApiUrl(Activity activity) {
        boolean ready = AppHolder16.getConfigurator().isReady();
        if (ready) {
            GlobalApi.getGameApi(activity);
        } else {
            // Retries every 555 ms until the configurator is ready; each retry targets whichever
            // activity is on top at that moment, not the one originally created.
            mHandler.postDelayed(() -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555);
        }
    }

    //隐藏悬浮窗
    private void onHideFloating(Activity activity) {
        // Hiding is done by destroying the widget, which onShowFloating builds again on the next
        // resume.
        TinXF.getInstance().onDestroy(activity);
    }

    //初始化悬浮按钮
    private void onShowFloating(Activity activity) {
        LogUtils.dTag(TAG, "onShowFloating: logInUser11= " + AppHolder16.userEvent().loginUserInfo());
        //初始化悬浮窗
        TinXF.getInstance().onCreate();
        TinXF.getInstance().hintUserInfo();
        AppHolder16.updateEvent().showDialog();
    }


    /**
     * The holder class creates the singleton lazily and exactly once, on the first call to get(),
     * through JVM class initialisation.
     */
    private static final class SingleHolder {
        private static final PageAnalytics INSTANCE = new PageAnalytics();
    }
}
