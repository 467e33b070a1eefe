/*
 * Stand-in for AndroidAutoSize's AutoSize (not served here). checkAndInit registers, once, an
 * adaptation of every activity as it is created or started (the strategy sets the density so that
 * the design width, or height, in dp fills the screen) and hands configuration changes to the
 * listener.
 */
package com.auth.app16.libls.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

public final class AutoSize {

    private static boolean initialized;

    private AutoSize() {
    }

    public static void initCompatMultiProcess(Context context) {
        checkAndInit((Application) context.getApplicationContext());
    }

    public static void checkAndInit(Application application) {
        if (initialized) return;
        initialized = true;
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                config.getAutoAdaptStrategy().applyAdapt(activity, activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                config.getAutoAdaptStrategy().applyAdapt(activity, activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // AndroidAutoSize's callback refreshes the initial scaled density, the vertical flag and
        // the screen size on a configuration change. This stub only passes the change on to the
        // listener, so those values keep what init read.
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                onAdaptListener listener = config.getOnAdaptListener();
                if (listener != null) listener.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    /** Sets the density of activity and of the application to the design size. */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        boolean baseOnWidth = config.isBaseOnWidth();
        int design = baseOnWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
        int screen = baseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (design <= 0 || screen <= 0 || !config.getUnitsManager().supportDP) return;
        float density = screen * 1.0f / design;
        float scaledDensity = config.isExcludeFontScale() || config.initDensity == 0 ? density
                : density * (config.initScaledDensity / config.initDensity);
        if (!config.getUnitsManager().supportSP) scaledDensity = config.initScaledDensity;
        // AndroidAutoSize also rewrites the configuration's screenWidthDp and screenHeightDp; this
        // stub sets only the display metrics.
        apply(activity.getResources().getDisplayMetrics(), density, scaledDensity);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, scaledDensity);
    }

    private static void apply(DisplayMetrics dm, float density, float scaledDensity) {
        dm.density = density;
        dm.densityDpi = (int) (density * 160);
        dm.scaledDensity = scaledDensity;
    }
}
