/*
 * A row of the payment channel list. NorBargainBeanListItem is the ordinary row the server sends
 * (Gson): its icon (an image address, or "gopay" for the bundled Google icon), its name, its pay
 * type and a description. getPayTypeName is the type the order is paid with.
 */
package com.auth.app16.cores.bargains;

import com.google.gson.annotations.SerializedName;

public abstract class BargainBean {

    public abstract String getPayTypeName();

    public static class NorBargainBeanListItem extends BargainBean {

        @SerializedName("pay_img")
        private String payImg;

        @SerializedName("pay_name")
        private String payName;

        @SerializedName("pay_type")
        private String payType;

        @SerializedName("pay_desc")
        private String payDesc;

        public NorBargainBeanListItem() {
        }

        public NorBargainBeanListItem(String payImg, String payName, String payType, String payDesc) {
            this.payImg = payImg;
            this.payName = payName;
            this.payType = payType;
            this.payDesc = payDesc;
        }

        public String getPayImg() {
            return payImg;
        }

        public String getPayName() {
            return payName;
        }

        public String getPayType() {
            return payType;
        }

        public String getPayDesc() {
            return payDesc;
        }

        @Override
        public String getPayTypeName() {
            return payType;
        }
    }
}
