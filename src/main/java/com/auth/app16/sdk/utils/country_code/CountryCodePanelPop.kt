/*
 * A drawer popup that hosts a country-code picker panel and reports the chosen country. onCreate
 * builds the panel inside the layout's container and hands it anchorHeight and
 * mCurrentCountryCode, so both must be set before the popup is created. Picking an entry invokes
 * callback and then dismisses the popup. onShow passes the status bar height to the panel, and
 * onDismiss hides the system UI again.
 */
package com.auth.app16.sdk.utils.country_code

import android.content.Context

import com.auth.app16.cores.utils.hideSysUI
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelProxy
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.libls.xpopup.core.DrawerPopupView
import com.auth.app16.libls.xpopup.util.XPopupUtils
import com.auth.app16.sdk.R

class CountryCodePanelPop(context: Context) : DrawerPopupView(context),ViewPanelProxy {

    var mCurrentCountryCode: CountryCoding? = null

    var callback: ((it: CountryCoding) -> Unit )? = null

    private var mCountryCodePanel: CountryCodePanelViewPanel? = null

    private val h = SizeUtils.dp2px(180f)

    var w = SizeUtils.dp2px(80f)

    var anchorHeight: Int = 0

    override fun getImplLayoutId(): Int {
        return R.layout.app_16_dialog_country_picker_pop
    }

    override fun getMaxWidth(): Int {
        // Half the app screen width, for example 540 px on a 1080 px wide screen.
        return (ScreenUtils.getAppScreenWidth()*0.5f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        val container: ViewPanelRootView = findViewById(R.id.mPopContainer)
        // anchorHeight is read only here, so changing it after creation does not reach the panel.
        mCountryCodePanel = CountryCodePanelViewPanel(context,container).apply {
            setAnchorHeight(this@CountryCodePanelPop.anchorHeight)
        }
        mCountryCodePanel?.setCurrentCountryCode(mCurrentCountryCode)

        if (mCountryCodePanel != null) {
            container.addViewHolder(this@CountryCodePanelPop, mCountryCodePanel!!)
        }
        mCountryCodePanel?.setAutoDis(false)
        // The listener calls callback first and then dismisses, so the caller receives the
        // selection before the popup closes.
        mCountryCodePanel?.setCallback {
            callback?.invoke(it)
            this.dismiss()
        }
    }

    override fun getPopupWidth(): Int {
        return (ScreenUtils.getAppScreenWidth()*0.5f).toInt()
    }

    override fun getPopupHeight(): Int {
        return ScreenUtils.getAppScreenHeight()
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    override fun onShow() {
        super.onShow()
        // Falls back to 0 when the popup has no host window.
        val statusBarHeight = hostWindow?.let { XPopupUtils.getStatusBarHeight(it) } ?: 0
        mCountryCodePanel?.onStatusBar(statusBarHeight)
    }
}
