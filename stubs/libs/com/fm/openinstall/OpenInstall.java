/*
 * Stand-in of the OpenInstall SDK (com.fm.openinstall.OpenInstall), which is not served here. It
 * answers the install channel from a setting of the host app: the system property or manifest
 * meta-data "openinstall_stub_channel" (and "openinstall_stub_data" for the bound data), read at
 * init. getInstall answers on the main thread once init has run with a non-empty app key; if init
 * has not run within the given seconds, it answers with an empty channel.
 */
package com.fm.openinstall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

import java.util.ArrayList;
import java.util.List;

public final class OpenInstall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<AppInstallAdapter> PENDING = new ArrayList<>();
    private static AppData installData;

    private OpenInstall() {
    }

    /** Nothing to prepare: the setting is read at init. */
    public static void preInit(Context context, String appKey) {
    }

    /** The stand-in reads no clipboard, so there is nothing to switch. */
    public static void clipBoardEnabled(boolean enabled) {
    }

    public static synchronized void init(Context context, String appKey) {
        if (appKey == null || appKey.isEmpty()) return;
        installData = new AppData(setting(context, "openinstall_stub_channel"),
                setting(context, "openinstall_stub_data"));
        for (AppInstallAdapter adapter : PENDING) answer(adapter, installData);
        PENDING.clear();
    }

    public static synchronized void getInstall(final AppInstallAdapter adapter, int timeoutSeconds) {
        if (installData != null) {
            answer(adapter, installData);
            return;
        }
        PENDING.add(adapter);
        MAIN.postDelayed(() -> {
            synchronized (OpenInstall.class) {
                if (PENDING.remove(adapter)) adapter.onInstall(new AppData("", ""));
            }
        }, timeoutSeconds * 1000L);
    }

    private static void answer(final AppInstallAdapter adapter, final AppData data) {
        MAIN.post(() -> adapter.onInstall(data));
    }

    private static String setting(Context context, String name) {
        String value = System.getProperty(name);
        if (value != null) return value;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object v = meta == null ? null : meta.get(name);
            return v == null ? "" : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
