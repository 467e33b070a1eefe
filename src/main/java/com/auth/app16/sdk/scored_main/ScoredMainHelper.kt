/*
 * Drives the payment flow behind the shared BargainHelper interface as a lazily created singleton.
 * getPayListChanel posts the amount to /payments and hands back the parsed list. toPay stores the
 * PlayingParam, then either opens the conversion page directly for the custom type or posts to
 * /pay. The /pay reply is kept as JSON and routed by type and mode: yxpay reports success at once,
 * four modes open the conversion page with the reply attached, and webview or browser open the
 * returned URL. Results flow back through the registered OnBargainResultListener.
 */
package com.auth.app16.sdk.scored_main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.bargains.BargainHelper
import com.auth.app16.cores.bargains.OnBargainResultListener
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.scored_main.AndroidBargainBeanListItem.Companion.APPS_FLYER_ORDER
import com.auth.app16.sdk.scored_main.AndroidBargainBeanListItem.Companion.MODEL_PAY_A_LI_PAY
import com.auth.app16.sdk.scored_main.AndroidBargainBeanListItem.Companion.MODEL_PAY_BROWSER
import com.auth.app16.sdk.scored_main.AndroidBargainBeanListItem.Companion.MODEL_PAY_HEE_PAY
import com.auth.app16.sdk.scored_main.AndroidBargainBeanListItem.Companion.MODEL_PAY_MINI_PROGRAM
import com.auth.app16.sdk.scored_main.AndroidBargainBeanListItem.Companion.MODEL_PAY_WEB_VIEW
import com.auth.app16.sdk.scored_main.AndroidBargainBeanListItem.Companion.MODEL_PAY_Z_F_Y_PAY
import com.auth.app16.sdk.scored_main.AndroidBargainBeanListItem.Companion.customPay
import org.json.JSONObject

class ScoredMainHelper private constructor() : BargainHelper<ScoredMainModel> {

    /**
     * Holds the last /pay reply; onParsePay reads mode and url from it, and entryAndroidPay sends
     * its full text.
     */
    private var payingToOrder: JSONObject? = null
    /**
     * Set by toPay and read again when the /pay reply arrives, so onParsePay checks the payType of
     * whatever toPay stored last.
     */
    private var mParam: PlayingParam? = null
    private var mPlayResultListener: OnBargainResultListener? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    /**
     * Drops the stored parameters and reply so a later payment starts without leftover state; the
     * result listener is kept.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        mPayResult?.also {
            it.unregister()
            mPayResult = null
        }
    }

    override fun init(activity: Activity) {

    }

    override fun setPlayResultListener(playResultListener: OnBargainResultListener?) {
        this.mPlayResultListener = playResultListener
    }

    override fun getPlayResListener(): OnBargainResultListener? {
      return  this.mPlayResultListener
    }

    /**
     * A null param ends the call before anything is stored; a null context stores the param but
     * sends no request and opens nothing.
     */
    override fun toPay(mContext: Context?, mParam: PlayingParam?) {
        if (mParam == null) {
            return
        }
        this.mParam = mParam
        // The custom type skips the server order and goes straight to the conversion page built
        // from the stored parameters.
        if (customPay == mParam.payType) {
            mContext?.also {
                onCustomPay(it)
            }
            return
        }
        mContext?.also {
            onPay(it)
        }
    }

    override fun onPayIngVersion(mVersion: Int) {
    }

    /**
     * Posts the parameters to /pay and takes the reply as raw text. If JSONObject cannot parse the
     * reply, or routing it throws, a failed result with the data-exception message is reported.
     * Server failures and cancellations instead close the dialog through onShowDialog(false) and
     * show a toast.
     */
    private fun onPay(mContext: Context) {
        HttpHelper.newInstance().apply {
            url("/pay")
            addParam(mParam?.toMap())
            postString {
                successRaw(it) { payRes ->
                    try {
                        payingToOrder = JSONObject(payRes)
                        onParsePay(mContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mPlayResultListener?.also {
                            it.onResult(
                               false,
                                mContext.getString(R.string.app_16_data_exception)
                            )
                        }
                    }
                }
                failure(it) {
                    if (mPlayResultListener != null) {
                        mPlayResultListener!!.onShowDialog(false)
                    }
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel(it) {
                    mPlayResultListener?.also {
                        it.onShowDialog(false)
                    }
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.app_16_str_network_connection_exception)
                    )
                }
            }
        }
    }


    private fun onParsePay(mContext: Context) {
        if (null != payingToOrder) {
            if (APPS_FLYER_ORDER == mParam?.payType) {
                mPlayResultListener?.also {
                    it.onResult(
                        true,
                        AppHolder16.getContext().getString(R.string.app_16_str_pay_success_hint)
                    )
                }
                return
            }
            // A missing key yields an empty string here.
            val payMode = payingToOrder?.optString("mode", "")?:""
            val url = payingToOrder?.optString("url", "")?:""
            val referer = payingToOrder?.optString("referer", "")?:""
            // check payMode
            if (isConversionPageMode(payMode)) {
                entryAndroidPay(mContext, payingToOrder.toString())
                return
            }
            // Both branches open the reply's url with ACTION_VIEW and show a retry toast when no
            // app resolves it; any other mode opens nothing and reports no result.
            if (MODEL_PAY_WEB_VIEW == payMode) {
                val contentUrl = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, contentUrl)
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        AppHolder16.getContext(),
                        AppHolder16.getContext().getString(R.string.app_16_str_url_error_and_retry_hint)
                    )
                }
            } else if (MODEL_PAY_BROWSER == payMode) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        AppHolder16.getContext(),
                        AppHolder16.getContext().getString(R.string.app_16_str_url_error_and_retry_hint)
                    )
                }
            }
        }
    }

    /**
     * Linear scan over the four conversion-page modes; matching is exact and case-sensitive, so
     * "Heepay" returns false.
     */
    private fun isConversionPageMode(payMode: String): Boolean {
        val conversionModes =
            arrayOf(MODEL_PAY_Z_F_Y_PAY, MODEL_PAY_A_LI_PAY, MODEL_PAY_MINI_PROGRAM, MODEL_PAY_HEE_PAY)
        for (i in conversionModes.indices) {
            if (conversionModes[i] == payMode) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the conversion page address with HttpHelper's URL builder. It adds every stored
     * PlayingParam entry plus the raw /pay reply as dataJson, then opens the page outside the app
     * or shows the retry toast.
     */
    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        val uri = Uri.parse(
            HttpHelper.newInstance().apply {
                url("/conversion?/conversion.html")
                addQuery(mParam?.toMap())
                addQuery("dataJson",dataJson)
            }.urlString()
        )
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(mContext.packageManager) != null) {
            mContext.startActivity(intent)
        } else {
            ToastView.toastInfo(
                AppHolder16.getContext(),
                AppHolder16.getContext().getString(R.string.app_16_str_url_error_and_retry_hint)
            )
        }
    }

    /**
     * Same conversion page as entryAndroidPay but without dataJson, since the custom type requests
     * no order.
     */
    private fun onCustomPay(mContext: Context) {
        val uri = Uri.parse(HttpHelper.newInstance().url("/conversion?/conversion.html")
            .addQuery(mParam?.toMap())
            .urlString())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(mContext.packageManager) != null) {
            mContext.startActivity(intent)
        } else {
            ToastView.toastInfo(
                AppHolder16.getContext(),
                AppHolder16.getContext().getString(R.string.app_16_str_url_error_and_retry_hint)
            )
        }
    }

    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {
    }

    override fun isImmediacyToPay(): Boolean {
        return false
    }

    /**
     * Posts only the money value, sent as an empty string when the param or its money is null, and
     * parses the reply into ScoredMainModel. A cancelled request reaches mIError with code -1 and
     * an empty message.
     */
    override fun getPayListChanel(
        mParam: PlayingParam?,
        mISuccess: (ScoredMainModel) -> Unit,
        mIError: (code: Int, msg: String) -> Unit
    ) {
        HttpHelper.newInstance().apply {
            url("/payments")
            addParam("money", mParam?.money?:"")
            post(ClazzParse(ScoredMainModel::class.java)) {
                success(it){ s ->
                    mISuccess(s)
                }
                failure(it) { e->
                    mIError(e.code, e.msg)
                }
                cancel(it){
                    mIError(-1,"")
                }
            }
        }
    }

    companion object {
        private var mPayHelper: ScoredMainHelper? = null

        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"

        private const val TAG = "ScoredMainHelper"

        /**
         * Creates the helper on first use and returns that same object afterwards, so its stored
         * state outlives each payment until onDestroy clears it.
         */
        val instance: ScoredMainHelper
            get() = mPayHelper ?: ScoredMainHelper().also { mPayHelper = it }

    }


}
