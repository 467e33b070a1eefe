/*
 * Extends the shared payment list item with a des field that Gson fills from JSON. The companion
 * holds the pay-mode strings that the helper compares against the order's payType and the server's
 * mode field.
 */
package com.auth.app16.sdk.scored_main

import com.auth.app16.cores.bargains.BargainBean
import com.google.gson.annotations.SerializedName

data class AndroidBargainBeanListItem (
    @SerializedName("des")
    val des:String
): BargainBean.NorBargainBeanListItem(){
    companion object {

        /**
         * zfyPay sign
         */
        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"

        /**
         * g pay
         */
        const val googlePaying = "gopay"

        /**
         * a li pay so on
         */
        const val MODEL_PAY_A_LI_PAY = "alipay"
        /**
         * Grouped in the helper with three other modes that are sent to the conversion page along
         * with the order reply.
         */
        const val MODEL_PAY_HEE_PAY = "heepay"

        /**
         * need - H5 页面
         */
        const val MODEL_PAY_WEB_VIEW = "webview"

        /**
         * 浏览器
         */
        const val MODEL_PAY_BROWSER = "browser"

        /**
         * 小程序
         */
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"

        /**
         * 自定义支付
         */
        const val customPay = "custom"

        const val APPS_FLYER_ORDER = "yxpay"
    }
}
