/*
 * Stand-in for MMKV's MMKV class (served, but it loads a native library built only for Android
 * devices): the one member the SDK calls, which makes MMKV's root folder and returns its path.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
