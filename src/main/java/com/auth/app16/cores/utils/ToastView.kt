/*
 * The SDK's toasts, shown through Toasty: toastInfo at the bottom, toastHint in the middle and
 * toastUserInfo (the account tips after a login) at the top for longer. Empty messages show
 * nothing.
 */
package com.auth.app16.cores.utils

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.auth.app16.cores.widgets.toasty.Toasty

object ToastView {

    @JvmStatic
    fun toastInfo(context: Context, msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toasty.info(context, msg).show()
    }

    @JvmStatic
    fun toastHint(activity: Activity, msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toasty.info(activity, msg).apply { setGravity(Gravity.CENTER, 0, 0) }.show()
    }

    @JvmStatic
    fun toastUserInfo(activity: Activity, msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toasty.info(activity, msg, Toast.LENGTH_LONG)
            .apply { setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, activity.resources.getDimensionPixelSize(com.auth.app16.sdk.R.dimen.app_16_cores_toast_top)) }
            .show()
    }
}
