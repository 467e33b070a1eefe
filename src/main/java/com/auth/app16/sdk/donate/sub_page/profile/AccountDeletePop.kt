/*
 * Shows a centred two-button confirmation popup and records the choice. Either button sets isAgree
 * and then dismisses the popup. On dismissal the system UI is hidden again. A caller reads isAgree
 * from its own dismiss callback, so the flag must be set before dismiss() runs.
 */
package com.auth.app16.sdk.donate.sub_page.profile

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import com.auth.app16.cores.utils.hideSysUI
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.auth.app16.sdk.R

@SuppressLint("ViewConstructor")
internal class AccountDeletePop(context: Context) : CenterPopupView(context), View.OnClickListener {

    override fun getImplLayoutId(): Int {
        return R.layout.app_16_account_delete_pop
    }

    override fun getMaxWidth(): Int {
        // Caps the popup at half the app screen width, for example 540 px on a 1080 px screen.
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        intArrayOf(
            R.id.mSure,
            R.id.mCancel,
        ).forEach {
            this.findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mSure -> {
                isAgree = true
            }

            R.id.mCancel -> {
                isAgree = false
            }
        }
        dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    var isAgree: Boolean = false
}
