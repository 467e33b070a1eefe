/*
 * Offers an app upgrade when the logged-in user's record carries a version number above the one
 * stored in the SDK's string resources. If the top activity or login user is missing, or the
 * resource value is not numeric, the call ends silently. Otherwise an XPopup confirm dialog shows
 * the installed version name and the new edition, and confirming opens the download URL through
 * ACTION_VIEW. Callers reach it through the lazily created shared instance.
 */
package com.auth.app16.sdk.renew

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.utils.AppInfo
import com.blankj.utilcode.util.ActivityUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.sdk.R
import kotlin.jvm.JvmStatic

class Renew private constructor() {
    fun showDialog() {
        val topActivity = ActivityUtils.getTopActivity()
        if (null != topActivity) {
            val loginMember = AuthInfo.getLogInUser() ?: return
            val apiCode = topActivity.getString(R.string.app_16_july_sdk_update_num)
            // A non-numeric resource value such as "1.2" ends here with no dialog.
            if (!TextUtils.isDigitsOnly(apiCode)) {
                return
            }
            val compare = apiCode.toInt()
            if (loginMember.version > compare) {
                // Any force value other than 1 allows dismissal; with force 1, back presses and
                // outside taps are ignored and the cancel button is hidden.
                val cancelable = loginMember.force != 1
                val url = loginMember.download
                val versionName = AppInfo.getAppVersionName(topActivity)
                val update = loginMember.edition
                val popup = XPopup.Builder(topActivity)
                    .dismissOnBackPressed(cancelable)
                    .dismissOnTouchOutside(cancelable)
                    .asConfirm(
                        topActivity.getString(R.string.app_16_str_app_update),
                        topActivity.getString(R.string.app_16_str_app_update_message, versionName, update)
                    ) {
                        val i = Intent()
                        i.action = Intent.ACTION_VIEW
                        i.data = Uri.parse(url)
                        topActivity.startActivity(i)
                    }
                    .setConfirmText(topActivity.getString(R.string.app_16_str_immediately_update))
                    .setCancelText(topActivity.getString(R.string.app_16_str_not_update))
                popup.isHideCancel = !cancelable
                popup.show()
            }
        }
    }

    companion object {

        private var mInstance: Renew? = null

        @JvmStatic
        val instance: Renew
            get() = mInstance ?: Renew().also { mInstance = it }
    }
}
