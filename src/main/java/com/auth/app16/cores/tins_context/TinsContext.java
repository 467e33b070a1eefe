/*
 * Gives the host's Application to the SDK from the first call on, before AppHolder16.init runs:
 * nothing registers it, so it is asked of the process's ActivityThread by reflection each time
 * (the same Application for the whole process), and the last one seen is kept as a fallback.
 */
package com.auth.app16.cores.tins_context;

import android.app.Application;

import java.lang.reflect.Method;

public class TinsContext {

    private static Method sCurrentApplication;

    private static Application sApplication;

    public static Application getContext() {
        try {
            if (sCurrentApplication == null) {
                sCurrentApplication = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication");
            }
            Application application = (Application) sCurrentApplication.invoke(null);
            if (application != null) {
                sApplication = application;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sApplication;
    }
}
