/*
 * Reports app and purchase events to Firebase Analytics and mirrors most of them to Adjust through
 * AdjustLibInit.customEvent. The single instance gets its FirebaseAnalytics object once, when it
 * is built, from the app context. Each report method builds a Bundle for Firebase, and for Adjust
 * an event name with callback parameters. The Adjust side does nothing until AdjustLibInit.onInit
 * has run, or when the name has no token in AdjustTokenBeanWrapper. Purchase reporting parses the
 * amount string first and drops the event when it is zero or not a number.
 */
package com.auth.app16.sdk.analytics.data_pool

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DeviceUtils
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsEventUtil private constructor() {
    companion object {
        private const val TAG = "AnalyticsEventUtil"
        /**
         * Default currency for order and clickPayDialog when the caller passes no unit.
         */
        private const val unit = "$"
        private var sInstance: AnalyticsEventUtil? = null

        const val SIGN_USERID = "userid"
        const val SIGN_STATUS = "Sign_status"
        const val SIGN_ACCOUNT = "account"

        val instance: AnalyticsEventUtil
            @JvmName("instanceValue") get() {
                // Built on first access, and every later read returns the same object.
                if (sInstance != null) {
                    return sInstance!!
                }

                val mInstance = AnalyticsEventUtil()
                sInstance = mInstance
                return mInstance
            }

        @JvmStatic
        fun getInstance(): AnalyticsEventUtil = instance
    }

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    init {
        if (mFirebaseAnalytics == null) {
            // Needs AppHolder16 to hold a context by the time instance is first read.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppHolder16.getContext())
        }
    }

    /**
     * 登录成功
     */
    fun gameSigIn() {
        onLogEventFirebase(
            "sign_up",
            bundleOf(
                "success" to true,
            )
        )
        AdjustLibInit.getInstance().customEvent(eventName = "sign_up")

    }

    /**
     * 快捷登录
     */
    fun inLogin() {
        onLogEventFirebase(
            "login",
            bundleOf(
                "success" to true,
            )
        )
        AdjustLibInit.getInstance().customEvent(eventName = "login")
    }

    /**
     * 游戏第一次打开
     */
    fun openFirst() {
        Log.d(TAG, "openFirst eventName: " + "first_open")
        onLogEventFirebase(
            "first_open",
            bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.ITEM_ID to DeviceUtils.getUniqueDeviceId(),
                FirebaseAnalytics.Param.ITEM_NAME to System.currentTimeMillis().toString(),
                FirebaseAnalytics.Param.CONTENT_TYPE to "time"
            )
        )
        // Gives Adjust the device's unique id as the deduplication id, so repeats of this event
        // from one device carry the same id.
        AdjustLibInit.getInstance().customEvent("first_open", {
            it.setDeduplicationId(DeviceUtils.getUniqueDeviceId())
            it
        })
    }

    /**
     *
     * 游戏关键事件
     *
     */
    fun platformPackageEvent(id: String?) {
        onLogEventFirebase(
            "game_key_event",
            bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.VALUE to id.orEmpty()
            )
        )
        AdjustLibInit.getInstance().customEvent(eventName = "game_key_event", map = mapOf("id" to id.orEmpty()))
    }

    /**
     * 打开角色详情界面
     */
    fun roleEvent(level: Int) {
        onLogEventFirebase(
            "open_role_detail",
            bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.LEVEL to level
            )
        )
        AdjustLibInit.getInstance().customEvent(eventName = "open_role_detail", map = mapOf("level" to level.toString()))
    }

    /**
     * 用户点击悬浮窗
     */
    fun clickFloatEvent() {
        onLogEventFirebase("click_float")
        AdjustLibInit.getInstance().customEvent(eventName = "click_float")
    }

    /**
     * 用户领取相应等级的礼包
     */
    fun receiveLevelPackageEvent(level: Int) {
        onLogEventFirebase(
            "receive_level_package",
            bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.LEVEL to level
            )
        )
        AdjustLibInit.getInstance()
            .customEvent(eventName = "receive_level_package", map = mapOf("level" to level.toString()))
    }

    /**
     * 用户登录获取userId
     */
    fun userId(userId: String) {

        onLogEventFirebase(
            "userid",
            bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.VALUE to userId
            )
        )
        // The id goes to Firebase as VALUE and to Adjust as "userId"; customEvent also adds "uid"
        // from the logged-in user.
        AdjustLibInit.getInstance().customEvent(eventName = "userid", map = mapOf("userId" to userId))
    }

    fun purchaseUser(userId: String) {

        onLogEventFirebase(
            "purchase_user",
            bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.VALUE to userId
            )
        )
        AdjustLibInit.getInstance()
            .customEvent(eventName = "purchase_user", map = mapOf("userId" to userId))
    }

    /**
     * 创建角色（目前游戏创建的第一个角色，）
     */
    fun createRoleEvent() {
        // Logs straight to FirebaseAnalytics, which has the same effect as calling
        // onLogEventFirebase.
        mFirebaseAnalytics?.logEvent(
            "create_game_role",
            bundleOf(
                "success" to true,
            )
        )
        AdjustLibInit.getInstance().customEvent(eventName = "create_game_role")

    }

    fun order(
        orderId: String,
        pid: String?,
        money: String?,
        payType: String?,
        onUnit: String?
    ) {
        Log.d(TAG, "order:  money $money")
        val unit = if (onUnit != null) onUnit else AnalyticsEventUtil.unit
        // For example, "9.99" gives 9.99, while null, "" or "abc" give 0.0.
        var moneyValue = moneyValue(money ?: "")

        // Returns before anything is logged, so zero or unparsable amounts produce no purchase
        // events at all.
        if (moneyValue == 0.0) return

        Log.d(TAG, "order:  moneyValue $moneyValue")

        var eventName: String = "purchase"
        Log.d(TAG, "order:  eventName $eventName")

        // Each order logs two Firebase events: a custom "purchase" carrying pid, then the standard
        // PURCHASE carrying the amount and currency.
        mFirebaseAnalytics?.logEvent(
            eventName,
            bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.VALUE to (pid ?: "")
            )
        )
        val userId: String = AppHolder16.userEvent().loginUserInfo()?.userid.orEmpty()

        Log.d(TAG, "order:  PURCHASE  ")

        onLogEventFirebase(
            FirebaseAnalytics.Event.PURCHASE,
            bundleOf(
                FirebaseAnalytics.Param.VALUE to moneyValue,
                FirebaseAnalytics.Param.CONTENT_TYPE to payType,
                FirebaseAnalytics.Param.TRANSACTION_ID to (pid ?: ""),
                FirebaseAnalytics.Param.CURRENCY to unit,
                "content" to userId
            )
        )
        // Adjust receives the order id and revenue on the event itself, and the same fields again
        // as string callback parameters. For example, money "4.99" with a null onUnit gives
        // revenue 4.99 in "$" and VALUE "4.99".
        AdjustLibInit.getInstance().customEvent(
            eventName = FirebaseAnalytics.Event.PURCHASE,
            onRest = {
                it.setOrderId(orderId)
                it.setRevenue(moneyValue, unit)
                it
            },
            map = mapOf(
                FirebaseAnalytics.Param.VALUE to moneyValue.toString(),
                FirebaseAnalytics.Param.CONTENT_TYPE to payType.orEmpty(),
                FirebaseAnalytics.Param.TRANSACTION_ID to pid.orEmpty(),
                FirebaseAnalytics.Param.CURRENCY to unit,
                "content" to userId,
            )
        )

    }

    private fun moneyValue(sProductPrice: String): Double {
        var moneyValue = 0.0
        try {
            moneyValue = sProductPrice.toDouble()

        } catch (e: Exception) {
            moneyValue = 0.0
        }
        return moneyValue
    }


    fun clickPayDialog(money: String?, onUnit: String?, orderId: String, payType: String?) {
        // Only an empty string stops here; a null money still reaches the Firebase event below.
        if (money?.length == 0) return
        val eventName: String = "click_purchase_dialog"
        // The Firebase event is logged before the amount is parsed, so it is sent even when the
        // next check stops the Adjust event.
        mFirebaseAnalytics?.logEvent(
            eventName,
            bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.VALUE to money
            )
        )
        val moneyValue = moneyValue(money ?: "")
        if (moneyValue == 0.0) return
        val unit: String = if (onUnit != null) onUnit else AnalyticsEventUtil.unit
        AdjustLibInit.getInstance().customEvent(
            eventName = "click_purchase_dialog",
            map = mapOf(
                "orderId" to orderId,
                "moneyValue" to moneyValue.toString(),
                "currency" to unit,
                "payType" to payType.orEmpty()
            ),
        )
    }

    /**
     *
     * 事件上报
     *
     */
    private fun onLogEventFirebase(eventName: String, mBundle: Bundle = bundleOf(
        "success" to true
    )) {
        // Does nothing when mFirebaseAnalytics is null.
        mFirebaseAnalytics?.logEvent(
            eventName,
            mBundle
        )
    }


}
