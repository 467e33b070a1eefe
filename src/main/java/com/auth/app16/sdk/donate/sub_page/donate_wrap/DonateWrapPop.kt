/*
 * Shows a centered popup that loads one gift pack by id and lets the user copy its redemption
 * code. Call setGiftId before the popup is created, because onCreate posts that id to "/gift"
 * straight away. The StateLayout shows loading, then either content once parseGift has filled the
 * info, methods and copy views, or an error. The code field stays empty until a parse succeeds.
 * onClick checks it before copying it to the clipboard and logging an analytics event. Dismissing
 * the popup hides the system UI again.
 */
package com.auth.app16.sdk.donate.sub_page.donate_wrap

import android.content.Context
import android.view.View
import android.widget.TextView

import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.hideSysUI
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil
import com.auth.app16.sdk.ovum.AppHolder16

import org.json.JSONException
import org.json.JSONObject

class DonateWrapPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mStateLayout: StateLayout? = null
    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null
    /**
     * Empty by default; if setGiftId is never called, the request sends an empty id.
     */
    private var mGiftId: String = ""
    private var code: String = ""

    fun setGiftId(mGiftId: String): DonateWrapPop {
        this.mGiftId = mGiftId
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.app_16_wrap_pop
    }

    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        copy = findViewById(R.id.cs_gb_item_get)
        // The copy label is also the tap target, and onClick tells it apart by its view id.
        findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
        getGift()
    }

    private fun getGift() {
        mStateLayout?.showLoading()
        HttpHelper
            .newInstance()
            .url("/gift")
            .addParam("id", mGiftId)
            .postString {
                // Any exception from parseGift, such as a missing explain or code key, shows the
                // error state instead of the content.
                successRaw { response ->
                    try {
                        parseGift(response)
                        mStateLayout?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mStateLayout?.showError()
                    }
                }
                failure {
                    // A failed request shows the server's message, while a cancelled one shows the
                    // no-network string.
                    mStateLayout?.setErrorTextEx(it.msg)
                    mStateLayout?.showError()
                }
                cancel {
                    mStateLayout?.setErrorTextEx(AppHolder16.getContext().getString(R.string.app_16_str_not_network))
                    mStateLayout?.showError()
                }
            }
    }

    @Throws(JSONException::class)
    private fun parseGift(response: String) {
        try {
            // The analytics call needs a numeric id, so an id like "abc" throws
            // NumberFormatException. That exception is caught here so the reply is still parsed.
            AnalyticsEventUtil.getInstance().receiveLevelPackageEvent(mGiftId.toInt())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val json = JSONObject(response)
        // content is optional because optString gives an empty string when the key is absent.
        // explain and code use getString and throw JSONException, which leaves all three views
        // unchanged.
        val content = json.optString("content")
        val explain = json.getString("explain")
        code = json.getString("code")
        copy?.text = AppHolder16.getContext().getString(R.string.app_16_str_copy_conversion_code_1, code)
        methods?.text = explain
        info?.text = content
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cs_gb_item_get) {
            // An empty code means no gift has loaded yet, so the tap is ignored.
            if (code.isEmpty()) {
                return
            }
            ClipboardUtils.copyText(code)
            AnalyticsEventUtil.getInstance().platformPackageEvent(code)
            ToastView.toastInfo(AppHolder16.getContext(), AppHolder16.getContext().getString(R.string.app_16_july_copy))
        }
    }

    override fun getMaxWidth(): Int {
        // Caps the popup at half the app screen width; for example, a 1080 px screen gives 540 px.
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

}
