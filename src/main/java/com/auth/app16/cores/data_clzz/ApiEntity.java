/*
 * The game's API settings from /api (Gson): the protocol text shown before the login agreement,
 * the third-party sign-in ids (OpenInstall app key, Google client id, LINE channel id, Facebook id
 * and client token) and the largest upload in bytes.
 */
package com.auth.app16.cores.data_clzz;

import com.google.gson.annotations.SerializedName;

public class ApiEntity {

    @SerializedName("protocol")
    private String protocol;

    @SerializedName("app_key")
    private String appKey;

    @SerializedName("google_client_id")
    private String googleClientId;

    @SerializedName("line_id")
    private String lineId;

    @SerializedName("fb_id")
    private String fbId;

    @SerializedName("fb_token")
    private String fbToken;

    @SerializedName("file_size")
    private int fileSize;

    public String getProtocol() {
        return protocol;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public String getLineId() {
        return lineId;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFbToken() {
        return fbToken;
    }

    public int getFileSize() {
        return fileSize;
    }
}
