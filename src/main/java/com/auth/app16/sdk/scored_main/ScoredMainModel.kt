/*
 * Gson shape of the /payments reply: the pay channels under the list key.
 */
package com.auth.app16.sdk.scored_main

import com.auth.app16.cores.bargains.BargainBean
import com.google.gson.annotations.SerializedName

data class ScoredMainModel(

    @SerializedName("list")
    val list: List<BargainBean.NorBargainBeanListItem>
)
