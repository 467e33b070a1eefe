/*
 * Acts as the SDK's entry point. init runs one-time setup of the database helper, toasts, screen
 * adaptation, MMKV, Twitter login, emoji, analytics, the configurator and Picasso, while the other
 * methods return shared singletons or derived values. Every step of init uses getContext(), so
 * init must run once the application context is available. Screen and design sizes are normalised
 * to landscape, with width the larger dimension and height the smaller, and the AutoSize listener
 * re-applies them before each adaptation and on every configuration change.
 */
package com.auth.app16.sdk.ovum

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.util.Log
import com.auth.app16.cores.jin_equips.TinsEquips
import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.widgets.toasty.Toasty
import com.auth.app16.libls.autosize.AutoSize
import com.auth.app16.libls.autosize.AutoSizeConfig
import com.auth.app16.libls.autosize.DefaultAutoAdaptStrategy
import com.auth.app16.libls.autosize.onAdaptListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.ScreenUtils
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import org.xutils.DbManager
import org.xutils.x
import com.auth.app16.sdk.R
import com.auth.app16.sdk.analytics.data_pool.AdjustLibInit
import com.auth.app16.sdk.analytics.https.HttpsAnalytics
import com.auth.app16.sdk.analytics.page.PageAnalytics
import com.auth.app16.sdk.discern.proxy.DiscernAgent
import com.auth.app16.sdk.remit.proxy.RemitAgent
import com.auth.app16.sdk.renew.Renew
import com.auth.app16.sdk.semblance.LSemblanceHelper
import com.auth.app16.sdk.semblance.TinXF
import com.auth.app16.sdk.utils.GameParamDecrypt
import com.auth.app16.sdk.utils.PicassoHelper
import com.auth.app16.sdk.utils.third_auth.SevenPlayTwitterManager
import com.auth.app16.sdk.utils.trade.BargainHelperIpm
import com.tencent.mmkv.MMKV
import java.util.Locale

object AppHolder16 {

    private const val TAG = "AppHolder16"

    /**
     * isInit is set before any setup step runs, so a second call returns at once, and a step that
     * throws is not retried by a later call.
     */
    private var isInit = false

    @get:JvmName("debugValue")
    var isDebug = false

    @get:JvmName("testValue")
    var isTest = ""

    @JvmStatic
    fun isDebug() = isDebug

    @JvmStatic
    fun isTest() = isTest

    private var mGoogleClientId = ""

    @JvmStatic
    fun init() {

        if (isInit) {
            return
        }

        isInit = true
        x.Ext.init(getContext())
        x.Ext.setDebug(isDebug)
        // The id is read from the application's manifest meta-data only while no id is held.
        if (mGoogleClientId.isEmpty()) {
            mGoogleClientId = MetaDataUtils.getMetaDataInApp("google_client_id")
        }
        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.app_16_white)
            .setInfoBgtColor(R.color.app_16_cs_line)
            .apply()

        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        // Adaptation is based on width using landscape sizes. On a 1080 by 2340 screen in either
        // orientation, onScreenWidth gives 2340 and onScreenHeight gives 1080, and design integers
        // of 360 and 640 give a design width of 640 and a height of 360. Font scale is excluded,
        // and the units manager enables both dp and sp.
        AutoSizeConfig.getInstance()
            .setCustomFragment(true)
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true)
            .setBaseOnWidth(true)
            .setScreenHeight(onScreenHeight()) //屏幕高
            .setScreenWidth(onScreenWidth()) //屏幕宽
            .setDesignWidthInDp(onDesignWidth()) //设计图宽度
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                // Sizes are recomputed on every adaptation rather than reused from init, so each
                // activity is adapted against the current ScreenUtils sizes; restart() applies
                // them.
                override fun onAdaptBefore(target: Any, activity: Activity) {
                    val height = onScreenHeight()
                    val width = onScreenWidth()
                    val heightDp = onDesignHeight()
                    val widthDp = onDesignWidth()

                    AutoSizeConfig.getInstance()
                        .setScreenWidth(width).setScreenHeight(height)
                        .setDesignWidthInDp(widthDp).setDesignHeightInDp(heightDp)
                        .setBaseOnWidth(true).restart()
                }

                override fun onAdaptAfter(target: Any, activity: Activity) {
                }

                override fun onConfigurationChanged(newConfig: Configuration?) {
                    // Orientation is marked as not vertical before the same landscape sizes are
                    // recomputed and applied.
                    AutoSizeConfig.getInstance().isVertical = false

                    val height = onScreenHeight()
                    val width = onScreenWidth()
                    val heightDp = onDesignHeight()
                    val widthDp = onDesignWidth()

                    AutoSizeConfig.getInstance()
                        .setScreenWidth(width).setScreenHeight(height)
                        .setDesignWidthInDp(widthDp).setDesignHeightInDp(heightDp)
                        .setBaseOnWidth(true)
                        .restart()
                }
            }).unitsManager
            .setSupportDP(true).setSupportSP(true)

        // MMKV has to be initialised before any MMKV instance is opened, so this call runs early
        // in init.
        MMKV.initialize(getContext())
        SevenPlayTwitterManager.getInstance().twitterInit()
        EmojiManager.install(GoogleEmojiProvider())

        PageAnalytics.get().initialize()
        AdjustLibInit.getInstance().onInit()
        // The configurator receives the loading layout, the waiting message, the parameter
        // decrypter and the HTTP listener, and configure() ends the chain once all of them are
        // set.
        getConfigurator()
            .withLoadingLayoutId(R.layout.app_16_layout_loader)
            .withRequestWaitingMsgId(R.string.app_16_july_on_request_waiting)
            .setGameParamDecrypt(GameParamDecrypt())
            .setHttpListener(HttpsAnalytics())
            .configure()

        EmojiManager.install(GoogleEmojiProvider())

        PicassoHelper.customPicasso(getContext())
    }

    @JvmStatic
    fun getConfigurator(): TinsEquips {
        return TinsEquips.getInstance()
    }

    @JvmStatic
    fun getContext(): Application {
        return TinsContext.getContext()
    }

    val context: Application
        @JvmName("contextValue") get() = getContext()

    val configurator: TinsEquips
        @JvmName("configuratorValue") get() = getConfigurator()

    val daoConfig: DbManager.DaoConfig
        @JvmName("daoConfigValue") get() = getDaoConfig()

    /**
     * Returns the id read in init; it stays empty until init has run.
     */
    fun getGoogleClientId(): String {
        Log.d(TAG, "getGoogleClientId: $mGoogleClientId")
        return mGoogleClientId
    }

    @JvmStatic
    fun userEvent(): DiscernAgent {
        return DiscernAgent.instance
    }

    @JvmStatic
    fun updateEvent(): Renew {
        return Renew.instance
    }

    @JvmStatic
    fun onPaying(): RemitAgent {
        return RemitAgent.getInstance()
    }

    @JvmStatic
    fun onGameRole(): LSemblanceHelper {
        return LSemblanceHelper.getInstance()
    }

    @JvmStatic
    fun floatClick(mActivity: Activity, arg: String) {
        TinXF.getInstance().FloatClick(mActivity, arg)
    }

    /**
     * The ids are logged and then passed on unchanged to BargainHelperIpm.
     */
    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
        LogUtils.dTag(TAG, productIds)
        BargainHelperIpm.getInstance().addProductConfig(*productIds)
    }

    @JvmStatic
    fun locale(): Locale {
        // The locale is fixed to Chinese (Hong Kong) whatever the device locale is.
        return Locale("zh", "HK")
    }

    fun onDesignHeight(): Int {
        val resHeightDefault: Int =
            getContext().resources.getInteger(R.integer.app_16_screen_height)
        val resWidthDefault: Int =
            getContext().resources.getInteger(R.integer.app_16_screen_width)
        // Taking the smaller of the two resource integers keeps the design height correct
        // whichever resource holds the larger value; onDesignWidth takes the larger one.
        return Math.min(resWidthDefault, resHeightDefault)
    }

    fun onDesignWidth(): Int {
        val resHeightDefault: Int =
            getContext().resources.getInteger(R.integer.app_16_screen_height)
        val resWidthDefault: Int =
            getContext().resources.getInteger(R.integer.app_16_screen_width)
        return Math.max(resHeightDefault, resWidthDefault)
    }

    fun onScreenHeight(): Int {
        // This returns the smaller physical dimension, so the value does not change with rotation;
        // onScreenWidth returns the larger one.
        return Math.min(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    fun onScreenWidth(): Int {
        return Math.max(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    fun getDaoConfig(): DbManager.DaoConfig {
        // The file name embeds the configurator's gameId, so a gameId of 123 gives google-123.adb.
        // Write-ahead logging is enabled whenever the database is opened.
        return DbManager.DaoConfig()
            .setDbName("google-" + AppHolder16.getConfigurator().gameId.toString() + ".adb")
            .setDbOpenListener { writableDb: DbManager ->
                writableDb.database.enableWriteAheadLogging()
            }
    }
}
