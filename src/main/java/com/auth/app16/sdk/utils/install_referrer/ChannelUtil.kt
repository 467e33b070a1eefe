/*
 * Produces an install channel string through a callback, first starting the OpenInstall SDK when
 * an app key exists, then handing off to GoogleReferrerHelper. The agreement flag lives in SPUtils
 * preferences. The app key comes from manifest metadata in debug builds and from the configurator
 * otherwise. One shared in-memory flag stops OpenInstall from being initialised twice. getChannel
 * cannot get past its retry loop until setAgreedUserDeal(true) has been stored.
 */
package com.auth.app16.sdk.utils.install_referrer

import android.content.Context

import androidx.arch.core.executor.ArchTaskExecutor

import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.SPUtils
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.LogUtils
import com.fm.openinstall.OpenInstall

import java.util.Timer
import java.util.TimerTask

object ChannelUtil {
    private const val AGREED_USER_DEAL_TAG: String = "agreed_user_deal_tag"
    private const val TAG: String = "ChannelUtil"
    /**
     * Set to true as soon as initOpenInstall schedules the SDK init, before the delayed init has
     * actually run, and never reset.
     */
    private var isOpenInstallInit = false;


    fun getChannel(context: Context, onResult: (String) -> Unit) {
        val appKey = appKey()
        // With a key but no init yet, init is attempted and the whole call repeats after 3 s on
        // the main thread; without agreement the flag never sets, so this repeats every 3 s.
        if (!isOpenInstallInitOver() && appKey.isNotEmpty()) {
            initOpenInstall()
            // Retry once OpenInstall has had time to initialise
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        getChannel(context, onResult)
                    }
                }
            }, 3000)
        } else {
            GoogleReferrerHelper.getIns().start(context) {
                onResult(it)
            }
        }
    }

    fun initOpenInstall() {
        if (!isAgreedUserDeal()) return
        if (isOpenInstallInit) return
        val appKey = appKey()
        if (appKey.isEmpty()) return
        // preInit runs immediately; the full init follows 880 ms later on the main thread, with
        // clipboard reading disabled first.
        OpenInstall.preInit(AppHolder16.getContext(), appKey)
        Timer().schedule(object : TimerTask() {
            override fun run() {
                ArchTaskExecutor.getInstance().executeOnMainThread {
                    OpenInstall.clipBoardEnabled(false)
                    OpenInstall.init(AppHolder16.getContext(), appKey)
                }
            }
        }, 880)
        LogUtils.d(TAG, "OpenInstall.init")
        isOpenInstallInit = true
    }

    private fun appKey(): String {
        return when {
            AppHolder16.isDebug() -> {
                MetaDataUtils.getMetaDataInApp("open_install_key")
            }

            else -> {
                AppHolder16.getConfigurator().apiEntity?.appKey ?: ""
            }
        }
    }

    @JvmStatic
    fun appKeyEnable(): Boolean {
        return appKey().isNotEmpty()
    }

    @JvmStatic
    fun isOpenInstallInitOver(): Boolean {
        return isOpenInstallInit
    }

    fun isAgreedUserDeal(): Boolean {
        // Any non-empty stored value counts as agreed; setAgreedUserDeal(false) writes an empty
        // string, which reads as not agreed.
        return SPUtils.getInstance().getString(AGREED_USER_DEAL_TAG).isNotEmpty()
    }

    fun setAgreedUserDeal(agreedUserDeal: Boolean) {
        SPUtils.getInstance().put(
            AGREED_USER_DEAL_TAG, if (agreedUserDeal) "true" else ""
        )
    }
}
