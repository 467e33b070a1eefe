/*
 * Facts about the host app: its version name and code, its distribution channel and its LINE
 * channel id, the last two from the host's manifest meta-data (app16_channel, default "android";
 * line_app_id, default "").
 */
package com.auth.app16.cores.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object AppInfo {

    @JvmStatic
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun gameVersion(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toString()
        else @Suppress("DEPRECATION") info.versionCode.toString()
    }

    @JvmStatic
    fun gameChanel(context: Context): String = metaData(context, "app16_channel") ?: "android"

    @JvmStatic
    fun lineAppId(context: Context): String = metaData(context, "line_app_id") ?: ""

    /** A meta-data value as text (aapt stores a value of digits as a number). */
    @JvmStatic
    fun metaData(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
}
