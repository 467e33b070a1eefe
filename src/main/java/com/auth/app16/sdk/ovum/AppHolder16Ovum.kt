/*
 * A base Application class: MultiDex is installed while the base context attaches, and onCreate
 * then runs the SDK's one-time initialisation through AppHolder16.init.
 */
package com.auth.app16.sdk.ovum

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

open class AppHolder16Ovum : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        //在整个应用程序生命周期中只需要初始化一次即可
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        onSDKInit()
    }

    private fun onSDKInit() {
        AppHolder16.init()
    }
}
