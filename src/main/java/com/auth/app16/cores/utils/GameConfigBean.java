/*
 * The game's configuration from /config (Gson): the background and company lines, the user
 * center's menu buttons, the payment switches (payments off, channel-list payment, Google Pay
 * version) and whether tourist login is offered.
 */
package com.auth.app16.cores.utils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameConfigBean {

    @SerializedName("google_pay_news")
    private int googlePayNews;

    @SerializedName("game_background")
    private String gameBackground;

    @SerializedName("company_information")
    private String companyInformation;

    @SerializedName("game_package_des")
    private String gamePackageDes;

    @SerializedName("button_config")
    private List<ButtonConfig> buttonConfigLs;

    @SerializedName("tourist")
    private boolean tourist;

    @SerializedName("pay_none")
    private boolean payNone;

    @SerializedName("pay_list")
    private boolean payList;

    public int getGooglePayNews() {
        return googlePayNews;
    }

    public String getGameBackground() {
        return gameBackground;
    }

    public String getCompanyInformation() {
        return companyInformation;
    }

    public String getGamePackageDes() {
        return gamePackageDes;
    }

    public List<ButtonConfig> getButtonConfigLs() {
        return buttonConfigLs;
    }

    /** Tourist (quick) login is offered. */
    public boolean isTourist() {
        return tourist;
    }

    /** Payments are switched off. */
    public boolean onIsPyNon() {
        return payNone;
    }

    /** Payment goes through the server's channel list rather than Google Play. */
    public boolean isOnP() {
        return payList;
    }

    /** One user-center page: its id (1 gift bags, 2 service, 4 profile) and whether it is hidden. */
    public static class ButtonConfig {

        @SerializedName("id")
        private int id;

        @SerializedName("hide")
        private boolean hidden;

        public int getId() {
            return id;
        }

        public boolean isHidden() {
            return hidden;
        }
    }
}
