/*
 * The password page of the profile: the user types the current password and the new one twice.
 * Submit checks that none is empty and that both new entries match, then posts "/userPassword".
 * A raw success toasts the success hint and goes back; a failure toasts the server's message and a
 * cancelled request the no-network hint.
 */
package com.auth.app16.sdk.donate.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.DebouncingUtils
import com.auth.app16.sdk.R

/**
 * The fragment wires three fields and two buttons in onInitView; onClick then sends back taps to
 * pop and debounced submit taps to onSubmit, which checks the input locally before building a
 * single HttpHelper post. The three EditText references are nullable and set only in onInitView,
 * so onSubmit reads them with safe calls and treats a missing field as empty text. Each result
 * comes back through successRaw, failure or cancel, and each of these ends in a toast.
 */
class PasswordSettingFragment : TinBaseFragment(), View.OnClickListener {

    private var mOldPassword: EditText? = null
    private var mNewPassword: EditText? = null
    private var mConfirmPassword: EditText? = null

    override fun getLayoutId(): Int = R.layout.app_16_password_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mOldPassword = view.findViewById(R.id.mOldPassword)
        mNewPassword = view.findViewById(R.id.mNewPassword)
        mConfirmPassword = view.findViewById(R.id.mConfirmPassword)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        view.findViewById<View>(R.id.mSubmit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            // DebouncingUtils.isValid returns false for a repeated tap on the same view inside its
            // debounce window, so a double tap posts once, not twice.
            R.id.mSubmit -> if (DebouncingUtils.isValid(v)) onSubmit()
        }
    }

    private fun onSubmit() {
        // Unlike the nickname page, the passwords are not trimmed, so spaces are sent as typed and
        // count in the match check below.
        val old = mOldPassword?.text?.toString().orEmpty()
        val pass = mNewPassword?.text?.toString().orEmpty()
        val verify = mConfirmPassword?.text?.toString().orEmpty()
        if (old.isEmpty() || pass.isEmpty() || verify.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_donate_password_empty_hint))
            return
        }
        // Example: "abc1" and "abc1 " differ, so the unequal hint shows and nothing is posted.
        if (pass != verify) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_donate_password_unequal_hint))
            return
        }
        // All three values go to the server, verify included, even though the match was already
        // checked here.
        HttpHelper.newInstance().url("/userPassword")
            .addParam("pass", old)
            .addParam("newpass", pass)
            .addParam("verify", verify)
            .postString {
                successRaw {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_donate_password_success_hint))
                    // Only a success leaves the page; after a failure or cancel the typed values
                    // stay for another try.
                    pop()
                }
                failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_str_not_network))
                }
            }
    }

    companion object {
        fun newInstance(): PasswordSettingFragment {
            val fragment = PasswordSettingFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
