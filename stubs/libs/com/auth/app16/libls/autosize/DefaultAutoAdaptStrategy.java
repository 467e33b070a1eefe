/*
 * Stand-in for AndroidAutoSize's DefaultAutoAdaptStrategy (not served here): adapts the activity
 * to the configured design size, between the listener's before and after calls.
 */
package com.auth.app16.libls.autosize;

import android.app.Activity;

public class DefaultAutoAdaptStrategy implements AutoAdaptStrategy {
    @Override
    public void applyAdapt(Object target, Activity activity) {
        onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
        if (listener != null) listener.onAdaptBefore(target, activity);
        AutoSize.autoConvertDensityOfGlobal(activity);
        if (listener != null) listener.onAdaptAfter(target, activity);
    }
}
