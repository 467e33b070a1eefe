/*
 * Stand-in for AndroidAutoSize's AutoAdaptStrategy (not served here): how an activity is adapted.
 */
package com.auth.app16.libls.autosize;

import android.app.Activity;

public interface AutoAdaptStrategy {
    void applyAdapt(Object target, Activity activity);
}
