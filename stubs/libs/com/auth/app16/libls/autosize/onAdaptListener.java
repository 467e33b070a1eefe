/*
 * Stand-in for AndroidAutoSize's onAdaptListener (not served here): told before and after an
 * activity is adapted, and (an addition the SDK needs) when the configuration changes.
 */
package com.auth.app16.libls.autosize;

import android.app.Activity;
import android.content.res.Configuration;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
