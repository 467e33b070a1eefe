/*
 * Runs a Google Play one-time purchase: toPay stores the PlayingParam and posts it to the "/pay"
 * endpoint, caches the returned order JSON in payingToOrder, then on a Main-thread coroutine looks
 * up the product details for the pay id and starts the purchase tagged with the order id.
 * Successful purchases, history queries and owned-item queries are handed to
 * PayHelperResultHandler. A single shared instance holds the BillingHelper built by init, and
 * every billing step quietly does nothing while that helper is null. Failures reach the result
 * listener as a message, and onDestroy drops the listener, param and cached order.
 */
package com.auth.app16.sdk.utils.trade

import android.app.Activity
import android.content.Context
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.bargains.BargainHelper
import com.auth.app16.cores.bargains.OnBargainResultListener
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.google_trade.PayHelperResultHandler
import com.auth.app16.sdk.utils.google_trade.billing.BillingHelper
import com.auth.app16.sdk.utils.google_trade.billing.PurchaseInfo
import com.auth.app16.sdk.utils.trade.model.GoogleBargainListItem
import com.auth.app16.sdk.utils.trade.model.PayBeanList

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class BargainHelperIpm private constructor() : BargainHelper<PayBeanList> {
    private var mParam: PlayingParam? = null
    /**
     * Defaults to true, so queryHistoryOrder runs unless setCheckOrder(false) is called first.
     */
    private var mCheckOrder: Boolean = true
    internal var mPlayResultListener: OnBargainResultListener? = null

    fun setCheckOrder(flag: Boolean) {
        mCheckOrder = flag
    }

    private fun createBlock(): CoroutineScope {
        // Each call makes a new scope, but all share parentJob and handler, so under the
        // SupervisorJob one failing coroutine does not cancel the others, and uncaught errors go
        // to handler.
        return CoroutineScope(Dispatchers.Main + parentJob + handler)
    }


    companion object {
        private const val TAG = "BargainHelperIpm"

        private var mPayHelper: BargainHelperIpm? = null

        @JvmStatic
        fun getInstance(): BargainHelperIpm {
            // Returns the stored instance, creating and storing it on the first call.
            val tem = mPayHelper
            if (tem != null) {
                return tem
            }
            val temIpm = BargainHelperIpm()
            mPayHelper = temIpm
            return temIpm
        }
    }


    /**
     * @param productIds String 可变参数，对应商品的productId
     */
    fun addProductConfig(vararg productIds: String) {}

    val playingParam: PlayingParam
        get() {
            // With no stored param a fresh empty PlayingParam is returned each time, so changes
            // made to it are not kept.
            return mParam ?: PlayingParam()
        }

    override fun setPlayResultListener(mListener: OnBargainResultListener?) {
        mPlayResultListener = mListener
    }

    override fun getPlayResListener(): OnBargainResultListener? {
        return mPlayResultListener
    }

    private var isInit = false
    private var billingHelper: BillingHelper? = null
    override fun init(activity: Activity?) {
        // isInit is set before the Activity check, so a first call with null leaves billingHelper
        // null and every later call returns here.
        if (isInit) return
        isInit = true
        activity ?: return
        // The block passed to BillingHelper calls enablePendingPurchases.
        billingHelper = BillingHelper(activity) {
            this.enablePendingPurchases()
        }
    }


    private val parentJob = SupervisorJob()
    private val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // context 是协程在抛异常时关联的语境或信息，比如协程运行在哪个线程或者关联 的协程是什么
            Log.d("demo", "handler: $exception")
            // Any uncaught coroutine exception ends the flow with the "L1" data-exception message.
            mPlayResultListener?.onResult(
                false,
                AppHolder16.getContext().getString(R.string.app_16_data_exception_1, "L1")
            )
        }

    }


    override fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean) {
        // With order checking off, no purchase history is queried at all.
        if (!mCheckOrder) return
        createBlock().launch {
            toCheckOrder()
        }
    }

    fun queryOwned() {
        createBlock().launch {
            toCheckOwned()
        }
    }

    private suspend fun toCheckOrder() {
        val helper = billingHelper ?: return
        // Only INAPP purchases are queried; a null result ends the check without reporting
        // anything.
        val mList = helper.queryPurchases(BillingClient.ProductType.INAPP)
        mList ?: return
        PayHelperResultHandler().handHistoryOder(
            PurchaseInfo(
                mResult = mList,
                mType = BillingClient.ProductType.INAPP
            )
        )
    }


    private suspend fun toCheckOwned() {
        val helper = billingHelper ?: return
        val mList = helper.queryPurchases(BillingClient.ProductType.INAPP)
        mList ?: return
        PayHelperResultHandler().handOwned(
            PurchaseInfo(
                mResult = mList,
                mType = BillingClient.ProductType.INAPP
            )
        )
    }

    override fun getPayListChanel(
        mParam: PlayingParam?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (Int, String) -> Unit
    ) {
        // Always offers exactly one Google item, sets pay type "gopay" and never calls mIError.
        mParam?.setPayType("gopay")
        mISuccess(PayBeanList(mutableListOf(GoogleBargainListItem.createItem())))
    }

    override fun isImmediacyToPay(): Boolean {
        return true
    }


    override fun onPayIngVersion(mVersion: Int) {}

    override fun onDestroy() {
        setPlayResultListener(null)
        mParam = null
        payingToOrder = null
    }


    override fun toPay(mContext: Context?, mParam: PlayingParam?) {
        mParam ?: return

        mParam.setPayType("gopay")
        this.mParam = mParam
        // 向游戏服务器请求创建订单，并接受订单后等待支付
        onPay(mContext)
    }

    private fun onPay(mContext: Context?) {
        // A cached order is reused without a new server request; payingToOrder is only cleared in
        // onDestroy, so a second toPay pays against the first order.
        if (payingToOrder != null) {
            try {
                onParsePay(mContext)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mPlayResultListener?.onResult(
                    false,
                    AppHolder16.getContext().getString(R.string.app_16_data_exception_1, "L2")
                )
            }
            return
        }

        // Sends mParam as a map; a JSON parse failure reports "L3", a server failure passes on its
        // own message, and a cancelled call reports a network error.
        HttpHelper.newInstance().url("/pay").addParam(mParam?.toMap()).postString { resultCall ->
            successRaw(resultCall) { mStr ->
                try {
                    // The order is cached before parsing, so the retry path above can reuse it.
                    payingToOrder = JSONObject(mStr)
                    onParsePay(mContext)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    mPlayResultListener?.onResult(
                        false,
                        AppHolder16.getContext().getString(R.string.app_16_data_exception_1, "L3")
                    )
                }
            }
            failure(resultCall) {
                mPlayResultListener?.onResult(false, it.msg)
            }
            cancel(resultCall) {
                mPlayResultListener?.onResult(
                    false,
                    AppHolder16.getContext()
                        .getString(R.string.app_16_str_network_connection_exception)
                )
            }
        }
    }

    private var payingToOrder: JSONObject? = null
    private fun onParsePay(mContext: Context?) {
        val mTem = payingToOrder
        mTem ?: return
        // optString gives "" when "order" is missing, so the purchase may carry an empty order id.
        val mOrderId = mTem.optString("order") ?: ""
        // The billing flow needs an Activity; any other Context ends with "L4".
        if (mContext is Activity) {
            createBlock().launch {
                toGoPay(mOrderId, mContext)
            }
            return
        }
        Log.d(TAG, "onParsePay: mContext is not Activity")
        mPlayResultListener?.onResult(
            false,
            AppHolder16.getContext().getString(R.string.app_16_data_exception_1, "L4")
        )
    }

    private suspend fun toGoPay(mOrderId: String, mContext: Activity) {
        Log.d(TAG, "toGoPay: payId ${mParam?.getPayId()}")
        val helper = billingHelper
        // A missing helper or pay id gives an empty list, reported as no matching goods.
        val mList = helper?.queryProductDetails(
            mParam?.getPayId() ?: "",
            BillingClient.ProductType.INAPP
        ) ?: listOf()
        if (mList.isEmpty()) {
            mPlayResultListener?.onResult(
                false,
                AppHolder16.getContext().getString(R.string.app_16_str_no_go_goods)
            )
            return
        }
        // Only the first returned product detail is used.
        val mTemDetails = mList[0]

        // A null result, including when billingHelper is null, is reported as "L5".
        val mPurchase = billingHelper?.purchase(mContext, mTemDetails, orderId = mOrderId)
        if (mPurchase == null) {
            Log.d(TAG, "toGoPay: purchase is null")
            mPlayResultListener?.onResult(
                false,
                AppHolder16.getContext().getString(R.string.app_16_data_exception_1, "L5")
            )
            return
        }
        PayHelperResultHandler().handPurchase(mPurchase)
    }


    fun toAcknowledge(mPurchaseToken: String) {
        // Fire-and-forget: the result of the acknowledge call is ignored.
        createBlock().launch {
            onAcknowledge(mPurchaseToken)
        }
    }

    private suspend fun onAcknowledge(mPurchaseToken: String) {
        billingHelper?.acknowledgePurchase(mPurchaseToken)
    }


    fun toConsume(mPurchaseToken: String) {
        // Fire-and-forget like toAcknowledge; consume results are not reported.
        createBlock().launch {
            onConsume(mPurchaseToken)
        }
    }

    private suspend fun onConsume(mPurchaseToken: String) {
        billingHelper?.consume(mPurchaseToken)
    }
}
