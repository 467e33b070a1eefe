/*
 * Shows a centered consent popup whose message is the configured protocol text followed by
 * localized login text, with one tappable term that opens the service terms page. onCreate wires
 * the two buttons and styles the message. onClick records the choice in isAgree. Callers can read
 * isAgree once the popup has closed.
 */
package com.auth.app16.sdk.discern

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.auth.app16.cores.jin_equips.TinsApi
import com.auth.app16.cores.utils.JssSpannableString
import com.auth.app16.cores.utils.hideSysUI
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.WebViewKPanel
import com.auth.app16.sdk.ovum.AppHolder16

class DiscernTipDialog(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mSecondLayout: View? = null
    private var mFirstLayout: View? = null
    /**
     * Becomes true only when the agree button is tapped; the disagree button sets it back to
     * false.
     */
    var isAgree = false

    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)
        intArrayOf(R.id.btn_agree, R.id.btn_nu_agree).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        val mMessageTV = findViewById<TextView>(R.id.tv_message_content)
        // Without LinkMovementMethod, the clickable span set below would not respond to taps.
        mMessageTV.movementMethod = LinkMovementMethod.getInstance()
        // A missing API url or protocol gives an empty prefix, so only the localized text is
        // shown.
        var protocolText = AppHolder16.getConfigurator().getApiEntity()?.getProtocol() ?: ""
        if (protocolText.isNotEmpty()) {
            // Turns literal backslash-n pairs from the config into real line breaks, so "A\\nB"
            // becomes two lines.
            protocolText = protocolText.replace("\\n", "\n")
        }
        val application = AppHolder16.getContext()
        val tips = application.getString(R.string.app_16_login_tip_2)
        val contentStr =
            application.getString(R.string.app_16_str_login_alert_dialog_content, tips)
        // tips is embedded inside contentStr. It gets the line color and a click handler that
        // opens the service terms in the web panel.
        JssSpannableString(context, protocolText + contentStr)
            .first(contentStr).bold().first(tips).textColor(R.color.app_16_cs_line)
            .onClick(mMessageTV, R.color.app_16_cs_line) {
                val str = AppHolder16.getContext().getString(R.string.app_16_str_service_terms)
                WebViewKPanel.entry(AppHolder16.getContext(), str, url = TinsApi.serviceIdeal())
            }.let {
                mMessageTV.text = it
            }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.app_16_login_alert_dialog
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.btn_agree) {
            isAgree = true
            // isAgree is set before dismiss, so code that reads it on close sees the choice.
            dismiss()
        } else if (id == R.id.btn_nu_agree) {
            isAgree = false
            mSecondLayout?.visibility = View.VISIBLE
            mFirstLayout?.visibility = View.GONE
        }
    }

    override fun getMaxWidth(): Int {
        // Limits the width to 60 percent of the screen, for example 648 px on a 1080 px screen.
        return (ScreenUtils.getScreenWidth() *.6F).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
