/*
 * Drives the SDK's startup and login requests: the game API address, adjust event tokens, login
 * token refresh, game config and menu read state. Each request is asynchronous, and its success
 * callback stores results in the shared configurator or the analytics singletons, firing the
 * "BgView" callback when an API address or a background arrives. Hole's two flags carry state
 * between calls: toRefreshToken decides whether refreshToken posts to /token, and isRefreshToken
 * lets onConfig add the /menuRed request.
 */
package com.auth.app16.sdk.global_api

import android.content.Context
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.ApiEntity
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.utils.GameConfigBean
import com.auth.app16.cores.utils.MenuButtonReadSatuWrapper
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.callback.CallbackManager
import com.blankj.utilcode.util.ActivityUtils
import com.auth.app16.sdk.analytics.data_pool.AdjustTokenBean
import com.auth.app16.sdk.analytics.data_pool.AdjustTokenBeanWrapper
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.trade.BargainHelperIpm
import ikidou.reflect.TypeBuilder
import java.net.HttpURLConnection

class GlobalApi {
    companion object {

        /**
         * Fetches the game API address and the adjust events once the configurator is ready
         * and no API address has been stored yet.
         */
        @JvmStatic
        fun getGameApi(context: Context) {
            // Nothing is sent until the configurator is ready. Once gameApi's success callback
            // stores the /api settings, apiEntity is non-null, and later calls return here without
            // requesting /api or /adjustEvents.
            if (AppHolder16.getConfigurator().isReady) {
                if (AppHolder16.getConfigurator().apiEntity != null) {
                    return
                }
                gameApi(AppHolder16.getContext())
                adjustEvents()
            }
        }

        @JvmStatic
        fun refreshToken() {
            // While logged out, no token is posted. toRefreshToken is cleared so later calls go
            // straight to onConfig, which still skips the read count because it also checks the
            // login state.
            if (AuthInfo.isLoginOut()) {
                Hole.getIns().toRefreshToken = false
                Hole.getIns().isRefreshToken = true
                onConfig(AppHolder16.getContext())
                return
            }
            // toRefreshToken starts true, so the first call posts to /token. It is cleared right
            // after the request is sent, before any response arrives, and the failure callback
            // sets it again to allow a retry.
            if (Hole.getIns().toRefreshToken) {
                onRefreshToken()
                Hole.getIns().toRefreshToken = false
            } else {
                onConfig(AppHolder16.getContext())
            }
        }

        @JvmStatic
        fun onConfig(context: Context) {
            requestGameConfig()
            // Read counts are fetched only when logged in and after isRefreshToken has been set,
            // for example by the success callback of onRefreshToken, which calls back into this
            // method.
            if (!AuthInfo.isLoginOut() && Hole.getIns().isRefreshToken) {
                msgReadCount()
            }
        }

    }

}

/**
 * This file-level flag lives for the whole process, so openFirst is reported at most once even if
 * adjustEvents succeeds more than once.
 */
private var isFirstOpen = true

private fun adjustEvents() {
    // TypeBuilder builds the generic type MutableList<AdjustTokenBean> so the parser can produce
    // typed elements; the parsed list is appended to the shared wrapper.
    HttpHelper.newInstance()
        .url("/adjustEvents")
        .post(deserializable = ClazzParse(
            TypeBuilder.newInstance(MutableList::class.java)
                .beginSubType(AdjustTokenBean::class.java)
                .endSubType().build())
        ) { result ->
            result.success { datas: MutableList<AdjustTokenBean> ->
                AdjustTokenBeanWrapper.getInstance().addAll(datas)
                if (isFirstOpen) {
                    AnalyticsEventUtil.getInstance().openFirst()
                    isFirstOpen = false
                }
            }
        }
}

private fun onRefreshToken() {
    HttpHelper.newInstance()
        .url("/token")
        .post(deserializable = ClazzParse(AuthUser::class.java)) { result ->
            result.success { response: AuthUser ->
                Hole.getIns().isRefreshToken = true
                // isRefreshToken is set on the line above so that the onConfig call below also
                // requests /menuRed, once the login state allows it.
                AuthInfo.saveLogInUser(response)
                // A registered user records the user id (an empty string when userid is null) and
                // a sign-in event; any other response records a login event.
                if (response.isRegister) {
                    AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
                    AnalyticsEventUtil.getInstance().gameSigIn()
                } else {
                    AnalyticsEventUtil.getInstance().inLogin()
                }
                GlobalApi.onConfig(AppHolder16.getContext())
                val userInfo = AppHolder16.userEvent().loginUserInfo()
                if (userInfo != null) {
                    if (!userInfo.tips.isNullOrEmpty()) {
                        val activity = ActivityUtils.getTopActivity()
                        if (activity != null) {
                            ToastView.toastUserInfo(activity, userInfo.tips)
                        }
                    }
                }
            }

            result.failure {
                Hole.getIns().toRefreshToken = true
                // Any failure re-arms the retry. HTTP 400 instead disarms it and clears the stored
                // user through userClear(null, false).
                if (it.code == HttpURLConnection.HTTP_BAD_REQUEST) {
                    Hole.getIns().toRefreshToken = false
                    AppHolder16.userEvent().userClear(null, false)
                }
            }
        }
}

fun msgReadCount() {
    if (AppHolder16.userEvent().isLogOut()) {
        return
    }
    HttpHelper.newInstance().url("/menuRed")
        .post(deserializable = ClazzParse(MenuButtonReadSatuWrapper::class.java)) { result ->
            result.success { response: MenuButtonReadSatuWrapper ->
                onSaveReadSatu(response)
            }
        }
}

fun requestGameConfig() {
    HttpHelper.newInstance().url("/config")
        .post(deserializable = ClazzParse(GameConfigBean::class.java)) { result ->
            result.success { response: GameConfigBean ->
                onSaveImg(response)
            }
        }
}

private fun onSaveImg(gameConfig: GameConfigBean) {
    BargainHelperIpm.getInstance().onPayIngVersion(gameConfig.googlePayNews)
    AppHolder16.getConfigurator().withGameConfig(gameConfig)
    // A null background takes neither branch, because the else checks for null again. Only a
    // non-null, non-empty background fires the "BgView" callback with true.
    if (gameConfig.gameBackground != null && gameConfig.gameBackground.isEmpty()) {
        // 没有背景图片，不显示顶部的banner
    } else {
        if (gameConfig.gameBackground != null) {
            // 开始加载图片
            val callback =
                CallbackManager.getInstance().getCallback("BgView")
            callback?.executeCallback(true)
        }
    }

}

private fun onSaveReadSatu(response: MenuButtonReadSatuWrapper) {
    AppHolder16.getConfigurator().withGameMsgRead(response)
}

private fun gameApi(context: Context) {
    HttpHelper.newInstance().url("/api")
        .post(deserializable = ClazzParse(ApiEntity::class.java)) { result ->
            result.success { response: ApiEntity ->
                AppHolder16.getConfigurator().withApiEntity(response)
                val callback =
                    CallbackManager.getInstance().getCallback("BgView")
                callback?.executeCallback(true)
            }
        }
}
