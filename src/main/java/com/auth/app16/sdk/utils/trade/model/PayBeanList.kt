/*
 * Gson target that maps a JSON "list" array to bargain list items.
 */
package com.auth.app16.sdk.utils.trade.model

import com.auth.app16.cores.bargains.BargainBean
import com.google.gson.annotations.SerializedName

data class PayBeanList(

        @SerializedName("list")
        val list: List<BargainBean.NorBargainBeanListItem>
)
