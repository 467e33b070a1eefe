/*
 * Stand-in of OpenInstall's install callback (com.fm.openinstall.listener.AppInstallAdapter), which
 * is not served here.
 */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}
