/*
 * Sets up the Adjust SDK once and then sends named events through it. onInit first builds a config
 * from the app's "adjustToken" metadata and starts the SDK, then adds the global callback
 * parameters. Both steps are gated by isInit, so the parameters are added only after initAdjust
 * has run to its end. customEvent turns an event name into a token through AdjustTokenBeanWrapper
 * and lets the caller change the event. It then attaches callback parameters plus the logged-in
 * user's id and tracks the event. setDebug must be called before onInit, because the environment
 * is chosen inside initAdjust.
 */
package com.auth.app16.sdk.analytics.data_pool

import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.auth.app16.cores.utils.DeviceUtil
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.auth.app16.sdk.ovum.AppHolder16

/**
 * The private constructor leaves getInstance as the only way to get an object.
 */
class AdjustLibInit private constructor() {
    /**
     * Filled through the attribution callback with the tracker name, and empty until that callback
     * runs.
     */
    var channelName: String = ""

    companion object {
        private const val TAG = "AfLibInit"

        @JvmStatic
        fun getInstance(): AdjustLibInit {
            // The first call creates and stores the instance, and later calls return the stored
            // one.
            if (mInstance != null) return mInstance!!
            return AdjustLibInit().run {
                mInstance = this
                this
            }
        }

        private var mInstance: AdjustLibInit? = null
    }

    private var isDebug = false

    private var isInit: Boolean = false
    fun onInit() {
        initAdjust()
        fillInit()
    }

    private fun initAdjust() {
        // Keeps a second onInit from configuring and starting the SDK again.
        if (isInit) return

        val metaDataInApp = MetaDataUtils.getMetaDataInApp("adjustToken")
        Log.d(TAG, "onInit: $metaDataInApp")

        // isDebug is read here, so it picks sandbox or production only if setDebug ran earlier.
        val config = AdjustConfig(
            AppHolder16.getContext(),
            metaDataInApp,
            if (isDebug) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION,
            true
        )
        // 设置日志水平
        config.setLogLevel(if (isDebug) LogLevel.VERBOSE else LogLevel.WARN)

        // 在归因数据中获取收益和成本信息
        config.enableCostDataInAttribution()


        config.setOnEventTrackingSucceededListener { adj ->
            Log.d(
                TAG,
                "Succeeded eventToken : ${adj.eventToken} , message: ${adj.message}"
            )
        }

        config.setOnEventTrackingFailedListener {
            Log.d(TAG, "Failed eventToken : ${it.eventToken}, message: ${it.message}")
        }

        //初始化sdk
        Adjust.initSdk(config)
        Adjust.enable()

        Adjust.isEnabled(AppHolder16.getContext()) {
            Log.d(TAG, "onInit: $it")
        }


        // The tracker name arrives through a callback, so code reading channelName right after
        // onInit cannot rely on it being set.
        Adjust.getAttribution {
            channelName = it.trackerName

        }

        // Set last, so customEvent and addGlobalCallbackParameters stay no-ops until the SDK has
        // been configured and started.
        isInit = true
    }


    //region attribution

    fun setDebug(isDebug: Boolean) {
        this.isDebug = isDebug;
    }

    fun isOnDebug(): Boolean = isDebug;

    private fun fillInit() {
        addGlobalCallbackParameters()
    }

    fun deviceId(): String {
        return DeviceUtils.getAndroidID()
    }

    /**
     * 配置项
     */
    private fun addGlobalCallbackParameters() {
        // On a repeated onInit, initAdjust returns early but isInit is already true, so this
        // method runs again.
        if (!isInit) return
        Adjust.addGlobalCallbackParameter(
            "idfaOnly",
            DeviceUtil.getUUID(AppHolder16.getContext())
        )
        Adjust.addGlobalCallbackParameter(
            "game",
            AppUtils.getAppName()
        )
    }

    /**
     * Generates Java overloads so Java callers can leave out onRest and map.
     */
    @JvmOverloads
    fun customEvent(
        eventName: String?,
        onRest: ((AdjustEvent) -> AdjustEvent?)? = null,
        map: Map<String, String> = emptyMap<String, String>()
    ) {
        // Events sent before onInit has finished are dropped, not queued.
        if (!isInit) return
        val createAdjustEvent =
            AdjustTokenBeanWrapper.getInstance().createAdjustEvent(eventName.orEmpty())
        // A name with no entry is only logged, and a null name becomes "" first; the lookup
        // depends on AdjustTokenBeanWrapper.addAll having been given the list.
        if (createAdjustEvent == null) {
            LogUtils.dTag(TAG, "未找到事件：$eventName")
            return
        }
        var event: AdjustEvent = createAdjustEvent
        // A non-null result from onRest replaces the event, while null keeps the original, which
        // the lambda may have changed in place.
        onRest?.let {
            onRest.invoke(createAdjustEvent)?.let { mEvent ->
                event = mEvent
            }
        }
        val mutMap = mutableMapOf<String, String>()
        for ((key, value) in map) {
            mutMap[key] = value
        }
        // Written after the caller's entries, so a caller-supplied "uid" is overwritten; the value
        // is "" when no user is logged in.
        mutMap["uid"] = AppHolder16.userEvent().loginUserInfo()?.userid.orEmpty()
        mutMap.forEach { (t, u) ->
            event.addCallbackParameter(t, u)
        }
        Adjust.trackEvent(event)

    }

    fun logout() {
    }
    //endregion

}
