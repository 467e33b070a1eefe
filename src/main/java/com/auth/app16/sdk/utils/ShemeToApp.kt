/*
 * Opens an installed messaging app from the SDK, or shows a toast when the app is missing. Each
 * method checks the package with AppUtils.isAppInstalled before building an intent, and starts it
 * from the TinsContext context.
 */
package com.auth.app16.sdk.utils

import android.content.ComponentName
import android.content.Intent

import com.auth.app16.cores.tins_context.TinsContext
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.AppUtils
import com.auth.app16.sdk.R

/**
 * 跳转某个应用
 */
object ShemeToApp {

    /**
     * Read once, when the object is first used, so TinsContext must already have a context by
     * then.
     */
    private val weiChatPackage: String =
        TinsContext.getContext().getString(R.string.app_16_service_wechat_package)

    var mWechatId: String = ""

    /**
     * 跳转微信
     * @param mWechatId  跳转成功后记录的微信号
     */
    fun onJumpToWechat(mWechatId: String) {
        //微信

        if (AppUtils.isAppInstalled(weiChatPackage)) {
            val context = TinsContext.getContext()
            // Targets the app's launcher activity by an explicit class name built from the package
            // name.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                component =
                    ComponentName(weiChatPackage, "$weiChatPackage.ui.LauncherUI")
                // Needed because the context here need not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
            context.startActivity(intent)
            // Stored only after startActivity returns without throwing; if it throws, the previous
            // id stays.
            this.mWechatId = mWechatId
        } else {
            ToastView.toastInfo(
                TinsContext.getContext(),
                TinsContext.getContext().getString(R.string.app_16_no_wei_chat_app)
            )
        }
    }

    fun onJumpToWechatAdd(mWechatId: String) {
        //微信

        if (AppUtils.isAppInstalled(weiChatPackage)) {
            // Uses the package's own launch intent instead of a fixed activity class.
            val intent = TinsContext.getContext().packageManager.getLaunchIntentForPackage(
                weiChatPackage
            )

            intent?.apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }


            TinsContext.getContext().startActivity(intent)
        } else {
            ToastView.toastInfo(
                TinsContext.getContext(),
                TinsContext.getContext().getString(R.string.app_16_no_wei_chat_app)
            )
        }
    }

    fun onJumpToLineAdd(mLineId: String) {
        //LINE
        val linePackage = "jp.naver.line.android"


        // The package name is fixed here, while the one above comes from a string resource.
        if (AppUtils.isAppInstalled(linePackage)) {
            val intent = TinsContext.getContext().packageManager.getLaunchIntentForPackage(
                linePackage
            )

            intent?.apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }


            TinsContext.getContext().startActivity(intent)
        } else {
            ToastView.toastInfo(
                TinsContext.getContext(),
                TinsContext.getContext().getString(R.string.app_16_no_line_app)
            )
        }
    }
}
