/*
 * Derives a persistent device identifier, builds a country record from the app locale and
 * validates mobile numbers. getUUID caches its result in AuthInfo. It first MD5-hashes the Android
 * ID plus Build.SERIAL and, if neither is usable, falls back to a random UUID stored per game id
 * in SpUtils.
 */
package com.auth.app16.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.utils.MD5Util;
import com.auth.app16.cores.utils.SpUtils;
import com.auth.app16.sdk.ovum.AppHolder16;
import com.auth.app16.sdk.utils.country_code.CountryCoding;
import com.auth.app16.sdk.utils.country_code.CountryUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper {
    /**
     * Matches exactly 11 digits: a 1, then a digit from 3 to 9, then eight more; e.g.
     * "13912345678" matches but "12912345678" and "1391234567" do not.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";

    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";
    public static final String UUID_FILE_NAME = "gameUUID.txt";
    public static final String CHAR_TYPE = "utf-8";

    public static String getUUID(Context context) {
        String uuid = "";
        // The identifier is computed once; after that AuthInfo.getUuid is returned as is.
        if (TextUtils.isEmpty(AuthInfo.getUuid())) {
            String serial = Build.SERIAL;
            //Android ID
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            StringBuilder builder = new StringBuilder();
            // An Android ID equal to NORMAL_ANDROID_ID and a serial of "unknown" are both skipped.
            // The remaining parts are concatenated, ID first, before hashing.
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                builder.append(androidId);
            }
            if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
                builder.append(serial);
            }
            if (TextUtils.isEmpty(builder.toString())) {
                uuid = generateUUID();
            } else {
                uuid = MD5Util.toMd5(builder.toString());
            }
            AuthInfo.setUuid(uuid);
        } else {
            uuid = AuthInfo.getUuid();
        }
        return uuid;
    }

    private static String generateUUID() {
        // The key includes the game id, so each game keeps its own fallback identifier across
        // calls.
        String key = UUID_FILE_NAME + "-" + AppHolder16.getConfigurator().getGameId();
        String uuid = SpUtils.getInstance().getCustomAppProfile(key);
        if (TextUtils.isEmpty(uuid)) {
            uuid = MD5Util.toMd5(UUID.randomUUID().toString());
            SpUtils.getInstance().addCustomAppProfile(key, uuid);
        } else {
            uuid = SpUtils.getInstance().getCustomAppProfile(key);
        }
        return uuid;
    }

    public static CountryCoding createCurrentCountryCode() {
        Locale locale = AppHolder16.locale();
        String code = CountryUtils.getCountryCodeByLanguage(locale);
        String localName = locale.getDisplayCountry(AppHolder16.locale());
        String englishName = locale.getDisplayCountry(Locale.US);
        // englishName is the country's display name in US English and localName is the name in
        // the app locale, e.g. "China" and "中国" for a zh_CN locale.
        return new CountryCoding(code, locale.getCountry(), englishName, localName, "", "", null);
    }


    //判断手机合法性
    public static boolean checkMobile(String data) {
        // The pattern is compiled on every call; a null argument makes matcher throw
        // NullPointerException.
        Pattern p = Pattern.compile(CHECK_MOBILE);
        Matcher m = p.matcher(data);
        return m.matches();
    }
}
