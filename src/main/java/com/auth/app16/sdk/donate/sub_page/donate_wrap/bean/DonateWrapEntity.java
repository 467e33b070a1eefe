/*
 * Gson model for a gift-bag response: a user block and a list of gift packages, each field mapped
 * from the JSON key named in its annotation.
 */
package com.auth.app16.sdk.donate.sub_page.donate_wrap.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DonateWrapEntity {
    @SerializedName("user")
    private GiftBagUser mUser;
    @SerializedName("gift")
    private List<GiftBagPackage> mGift;

    public GiftBagUser getUser() {
        return mUser;
    }

    public void setUser(GiftBagUser user) {
        mUser = user;
    }

    /**
     * Never returns null: a missing list yields a new empty list on each call, so items added to
     * that result are not kept in the entity.
     */
    public List<GiftBagPackage> getGift() {
        if (mGift==null){
            return new ArrayList<>();
        }
        return mGift;
    }

    public void setGift(List<GiftBagPackage> gift) {
        mGift = gift;
    }


    /**
     * The int fields stay 0 when their keys are absent from the JSON, because Gson leaves default
     * values untouched.
     */
    public static class GiftBagUser {

        @SerializedName("yz")
        private int mYz;
        @SerializedName("vip")
        private int mVip;
        @SerializedName("yztime")
        private String mTime;

        public int getYz() {
            return mYz;
        }

        public void setYz(int yz) {
            mYz = yz;
        }

        public int getVip() {
            return mVip;
        }

        public void setVip(int vip) {
            mVip = vip;
        }

        public String getTime() {
            return mTime;
        }

        public void setTime(String time) {
            mTime = time;
        }
    }

    /**
     * Every field is a string and stays null when its key is absent.
     */
    public static class GiftBagPackage {

        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("info")
        private String info;
        @SerializedName("icon")
        private String icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
