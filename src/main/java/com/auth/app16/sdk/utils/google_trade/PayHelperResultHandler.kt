/*
 * Takes Google Play billing results wrapped in PurchaseInfo, whether from a new purchase, a
 * history query or an owned-item query, and turns them into a server-confirmed outcome. dealResult
 * picks the purchases to report into mSelected, and notifyServer posts their tokens. onParseData
 * then matches the server's list back to mSelected, consumes confirmed in-app items, logs
 * analytics and reports the result. PurchaseInfo.isHistoryOrder decides whether the
 * BargainHelperIpm listener hears about progress and results. BargainHelperIpm.checkOrder is set
 * false while an order is handled and set true again when handling finishes.
 */
package com.auth.app16.sdk.utils.google_trade

import android.util.Log
import com.android.billingclient.api.Purchase
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.blankj.utilcode.util.GsonUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.google_trade.billing.GooglePayBean
import com.auth.app16.sdk.utils.google_trade.billing.PurchaseInfo
import com.auth.app16.sdk.utils.google_trade.billing.isCancel
import com.auth.app16.sdk.utils.google_trade.billing.isErrorNotOwned
import com.auth.app16.sdk.utils.google_trade.billing.isErrorOwned
import com.auth.app16.sdk.utils.google_trade.billing.isPurchased
import com.auth.app16.sdk.utils.google_trade.billing.isSuccess
import com.auth.app16.sdk.utils.google_trade.model.CallBackBean
import com.auth.app16.sdk.utils.trade.BargainHelperIpm
import com.google.gson.JsonParser
import ikidou.reflect.TypeBuilder

class PayHelperResultHandler {

    /**
     * Entry point for a purchase the user just made. It clears isHistoryOrder so the listener is
     * notified, then takes the first matching branch among success, cancel, already owned and not
     * owned; any other failure gets the generic failure hint.
     */
    fun handPurchase(mResult: PurchaseInfo) {
        mResult.isHistoryOrder = false
        //购买成功
        if (mResult.mResult?.isSuccess() == true) {
            Log.d(TAG, "handPurchase: isSuccess")
            dealResult(mResult)
        }
        //取消购买
        else if (mResult.mResult?.isCancel() == true) {
            val string = AppHolder16.getContext().getString(R.string.app_16_str_pay_cancel_hint)
            notify(false, string, mResult)
        }
        //重复购买
        else if (mResult.mResult?.isErrorOwned() == true) {
            Log.d(TAG, "handPurchase: isErrorOwned")
            // An already-owned error reports nothing here and hands over to queryOwned instead.
            BargainHelperIpm.getInstance().queryOwned()
        }
        //未拥有该商品
        else if (mResult.mResult?.isErrorNotOwned() == true) {
            val string = AppHolder16.getContext().getString(R.string.app_16_str_pay_failed)
            notify(false, string, mResult)
        } else {
            val string = AppHolder16.getContext().getString(R.string.app_16_str_pay_fail_hint)
            notify(false, string, mResult)
        }
    }


    /**
     * Marks the result as a history order, so notify and onShowDialog stay silent. Only a
     * successful result with at least one purchase goes on; everything else is dropped without a
     * callback.
     */
    fun handHistoryOder(mResult: PurchaseInfo) {
        mResult.isHistoryOrder = true
        if (mResult.mResult?.isSuccess() == true) {
            val list = mResult.mResult?.purchasesList
            if (list?.isNotEmpty() == true) {
                dealResult(mResult)
            }
        }
    }

    /**
     * Same filtering as handHistoryOder, but with isHistoryOrder false, so the listener does
     * receive the dialog and result callbacks.
     */
    fun handOwned(mResult: PurchaseInfo) {
        mResult.isHistoryOrder = false
        if (mResult.mResult?.isSuccess() == true) {
            //重复购买成功
            val list = mResult.mResult?.purchasesList
            if (list?.isNotEmpty() == true) {
                dealResult(mResult)
            }
        }
    }

    private fun onShowDialog(isShowDialog: Boolean, mResult: PurchaseInfo) {
        if (!mResult.isHistoryOrder) {
            BargainHelperIpm.getInstance().playResListener?.onShowDialog(isShowDialog)
        }
    }


    private fun notify(notifyStatus: Boolean, msg: String, mResult: PurchaseInfo) {
        if (!mResult.isHistoryOrder) {
            BargainHelperIpm.getInstance().playResListener?.onResult(notifyStatus, msg)
        }
    }


    /**
     * 消耗 按订单处理
     */
    private fun dealResult(mResult: PurchaseInfo) {
        // Marks an order as in progress before the purchases are sorted.
        onCheckOrder(false)
        val mResultLs = mutableListOf<Purchase>()
        when (mResult.mType) {
            "inapp" -> {
                mResult.mResult?.purchasesList?.forEach {
                    if (it.isPurchased()) {
                        mResultLs.add(it)
                    }
                }
            }
            "subs" -> {
                mResult.mResult?.purchasesList?.forEach {
                    if (!it.isAcknowledged) {
                        BargainHelperIpm.getInstance().toAcknowledge(it.purchaseToken)
                    }
                }
            }
        }
        // mSelected is replaced, not appended to, so onParseData later matches server tokens only
        // against this batch.
        mResult.mSelected.clear()
        mResult.mSelected.addAll(mResultLs)

        // Both known types report status true here and differ only in the message; any other mType
        // reaches neither branch and produces no callback.
        if (mResultLs.isEmpty()) {
            onCheckOrder(true)
            when (mResult.mType) {
                "inapp" -> {
                    val string =
                        AppHolder16.getContext().getString(R.string.app_16_str_pay_fail_hint)
                    notify(true, string, mResult)
                    return
                }

                "subs" -> {
                    val string =
                        AppHolder16.getContext().getString(R.string.app_16_str_pay_success_hint)
                    notify(true, string, mResult)
                    return
                }
            }

        } else {
            onShowDialog(true, mResult)
            notifyServer(mResult)
        }

    }


    /**
     * Posts the selected purchases through GooglePayBean.capture together with the uId, token and
     * order from playingParam, each defaulting to an empty string when null. Every callback hides
     * the progress dialog first.
     */
    private fun notifyServer(mResult: PurchaseInfo) {
        //上报购买的token
        val mPlayingParam = BargainHelperIpm.getInstance().playingParam
        HttpHelper.newInstance()
            .url("/callbacknew/gopay/type/orders.html")
            .addParam(
                GooglePayBean(
                    uid = mPlayingParam.uId.orEmpty(),
                    token = mPlayingParam.token.orEmpty(),
                    orderNo = mPlayingParam.order.orEmpty()
                ).capture(mResult.mSelected).toMap()
            )
            .postString {
                successRaw(it) { json ->
                    onShowDialog(false, mResult)
                    // A parse exception turns into the data-exception message with status false.
                    try {
                        onParseData(json, mResult)
                        onCheckOrder(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val string =
                            AppHolder16.getContext().getString(R.string.app_16_data_exception)
                        notify(false, string, mResult)
                    }
                }
                failure(it) { localError ->
                    onShowDialog(false, mResult)
                    // A transport failure passes the error's own msg to the listener.
                    notify(false, localError.msg, mResult)
                    onCheckOrder(true)
                }
                cancel(it){
                    onShowDialog(false, mResult)
                    onCheckOrder(true)
                    val string = AppHolder16.getContext().getString(R.string.app_16_str_pay_fail_hint)
                    notify(false, string, mResult)
                }
            }
    }


    /**
     * Reads msg and data.list from the reply. The list is serialized again and read back as
     * CallBackBean items, so Gson can build typed objects from the raw array.
     */
    private fun onParseData(json: String, mResult: PurchaseInfo) {
        //消耗的商品
        val mResultLs = mutableListOf<Purchase>()
        //解析数据
        var msg = ""
        val r = JsonParser().parse(json)
        if (r.isJsonObject) {
            val obj = r.asJsonObject
            // info
            msg = obj["msg"].takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.asJsonPrimitive?.asString ?: ""
            //data
            if (obj["data"].isJsonObject) {
                val data = obj["data"].asJsonObject
                // list
                if (data["list"].isJsonArray) {
                    val list = data["list"].asJsonArray
                    GsonUtils.fromJson<List<CallBackBean>?>(
                        GsonUtils.toJson(list),
                        TypeBuilder
                            .newInstance(List::class.java)
                            .addTypeParam(CallBackBean::class.java)
                            .build()
                    )?.forEach {
                        val token = it.purchaseToken
                        if (!token.isNullOrEmpty() && it.purchaseState + it.consumptionState == 0) {
                            //成功
                            for (pur in mResult.mSelected) {
                                if (token == pur.purchaseToken) {
                                    mResultLs.add(pur)
                                    it.order =
                                        pur.accountIdentifiers?.obfuscatedAccountId ?: pur.orderId
                                            ?: ""
                                    mResult.mServerModel.add(it)
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }

        //没有可消耗的商品
        return if (mResultLs.isEmpty()) {
            // With no confirmed purchase, the server's msg is preferred; the failure hint is used
            // when msg is empty or not a string.
            val _msg = msg.takeIf { it.isNotEmpty() }
                ?: AppHolder16.getContext().getString(R.string.app_16_str_pay_fail_hint)
            notify(false,  _msg, mResult)
        } else {
            onConsumeGoods(mResultLs)
            onAnalytics(mResult)
            // Success needs every selected purchase confirmed: with 3 selected and 2 confirmed,
            // status is false and the failure hint is shown, though the 2 confirmed ones are still
            // consumed and logged.
            val status = mResultLs.size >= mResult.mSelected.size
            val string = if(mResultLs.size >= mResult.mSelected.size)
                AppHolder16.getContext().getString(R.string.app_16_str_pay_success_hint)
            else
                AppHolder16.getContext().getString(R.string.app_16_str_pay_fail_hint)
            notify(status, string, mResult)
        }
    }

    /**
     * Logs one order event per confirmed server item, passing price as text in money and
     * currencyUnit as onUnit.
     */
    private fun onAnalytics(mResult: PurchaseInfo) {
        mResult.mServerModel.forEach {
            AnalyticsEventUtil.instance.order(
                orderId = it.order ,
                pid = it.productId,
                money = it.price.toString(),
                payType = "go_pay",
                onUnit = it.currencyUnit
            )
        }
    }

    private fun onConsumeGoods(mResultLs: List<Purchase>) {
        mResultLs.forEach {
            BargainHelperIpm.getInstance().toConsume(it.purchaseToken)
        }
    }

    /**
     * Writes the shared checkOrder flag on BargainHelperIpm: false when handling of an order
     * starts, true as it finishes.
     */
    private fun onCheckOrder(flag: Boolean) {
        BargainHelperIpm.getInstance().setCheckOrder(flag)
    }

    companion object {
        private const val TAG = "PayHelperResultHandler"
    }
}
