/*
 * A signed-in user as the server describes it (Gson: /login, /token ...): account name, user id
 * and token, whether the call registered the account, the tips and update prompt fields, and the
 * VIP levels the float icon shows. lastLogInTime and mLogInType are kept on this side when the user
 * is saved: the time in epoch milliseconds as text, and the third-party type signed in with.
 */
package com.auth.app16.cores.data_clzz;

import com.google.gson.annotations.SerializedName;

public class AuthUser {

    @SerializedName("user")
    private String user;

    @SerializedName("userid")
    private String userid;

    @SerializedName("token")
    private String token;

    @SerializedName("is_register")
    private boolean register;

    @SerializedName("tips")
    private String tips;

    @SerializedName("version")
    private int version;

    @SerializedName("force")
    private int force;

    @SerializedName("download")
    private String download;

    @SerializedName("edition")
    private String edition;

    @SerializedName("vip_index")
    private int vipIndex;

    @SerializedName("yz")
    private int mYz;

    @SerializedName("last_login_time")
    private String lastLogInTime = "0";

    @SerializedName("login_type")
    private String mLogInType;

    public String getUser() {
        return user;
    }

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public boolean isRegister() {
        return register;
    }

    public String getTips() {
        return tips;
    }

    public int getVersion() {
        return version;
    }

    public int getForce() {
        return force;
    }

    public String getDownload() {
        return download;
    }

    public String getEdition() {
        return edition;
    }

    public int getVipIndex() {
        return vipIndex;
    }

    public int getMYz() {
        return mYz;
    }

    public String getLastLogInTime() {
        return lastLogInTime;
    }

    public void setLastLogInTime(String lastLogInTime) {
        this.lastLogInTime = lastLogInTime;
    }

    public String getMLogInType() {
        return mLogInType;
    }

    public void setMLogInType(String mLogInType) {
        this.mLogInType = mLogInType;
    }
}
