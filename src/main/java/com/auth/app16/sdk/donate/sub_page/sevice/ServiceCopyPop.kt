/*
 * Tells the user that a service account (LINE or WeChat) was copied and asks whether to open that
 * app to add it. mTitle is the row's name. Open sets onIntent before the popup dismisses, so the
 * caller's dismiss callback knows whether to jump; Cancel leaves it false.
 */
package com.auth.app16.sdk.donate.sub_page.sevice

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.auth.app16.sdk.R

@SuppressLint("ViewConstructor")
class ServiceCopyPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    var mTitle: String = ""

    var onIntent: Boolean = false
        private set

    override fun getImplLayoutId(): Int = R.layout.app_16_service_copy_pop

    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * 0.6f).toInt()

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.mTitle).text = mTitle
        findViewById<View>(R.id.mSure).setOnClickListener(this)
        findViewById<View>(R.id.mCancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        onIntent = v?.id == R.id.mSure
        dismiss()
    }
}
