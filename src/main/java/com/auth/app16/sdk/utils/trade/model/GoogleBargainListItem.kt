/*
 * Models the Google Pay option as a bargain list item whose tag Gson fills, defaulting to empty.
 */
package com.auth.app16.sdk.utils.trade.model

import com.auth.app16.cores.bargains.BargainBean
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.sdk.R
import com.google.gson.annotations.SerializedName

/**
 * The parent receives googlePaying twice, the localized label read through TinsContext, and an
 * empty last argument.
 */
data class GoogleBargainListItem(

    @SerializedName("tag")
    val tag: String = ""

) : BargainBean.NorBargainBeanListItem(
    googlePaying,
    TinsContext.getContext().getString(R.string.app_16_str_pay_type_google),
    googlePaying,
    "") {

    override fun getPayTypeName(): String = payType

    companion object {

        const val googlePaying = "gopay"

        @JvmStatic
        fun createItem(): GoogleBargainListItem = GoogleBargainListItem()

    }

}
