/*
 * Thin wrapper over android.util.Log, gated by the global mLogB flag. It ignores null or empty
 * messages and passes every logged message on to writToFile.
 */
package com.auth.app16.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    /**
     * Public and mutable; setting it to false silences every method in this class.
     */
    public static boolean mLogB = true;
    private static final String LOG_TAG = "LogUtils";

    public static void i(String msg) {
        if (mLogB) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(LOG_TAG, msg);
                writToFile(msg);
            }
        }
    }

    public static void d(String msg) {
        if (mLogB) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(LOG_TAG, msg);
                writToFile(msg);
            }
        }
    }

    /**
     * Uses key as the log tag instead of LOG_TAG.
     */
    public static void d(String key, String msg) {
        if (mLogB) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(key, msg);
                writToFile(msg);
            }
        }
    }

    public static void e(String msg) {
        if (mLogB) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(LOG_TAG, msg);
                writToFile(msg);
            }
        }
    }

    private static void writToFile(String msg) {
    }
}
