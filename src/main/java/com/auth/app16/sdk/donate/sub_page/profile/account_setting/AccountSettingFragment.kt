/*
 * The account page of the profile, titled with the name of the row that opened it. It shows the
 * signed-in user's id and lets the user change the nickname: Save posts "/userNickname" with the
 * non-empty nickname. A raw success toasts the success hint and goes back, so the profile header
 * shows the new name when the profile reloads; a failure toasts the server's message and a
 * cancelled request the no-network hint.
 */
package com.auth.app16.sdk.donate.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.DebouncingUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16

class AccountSettingFragment : TinBaseFragment(), View.OnClickListener {

    private var mNickname: EditText? = null

    override fun getLayoutId(): Int = R.layout.app_16_account_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle).text = arguments?.getString("mTitle").orEmpty()
        view.findViewById<TextView>(R.id.mUserId).text = getString(
            R.string.app_16_donate_user_id,
            AppHolder16.userEvent().loginUserInfo()?.userid.orEmpty()
        )
        mNickname = view.findViewById(R.id.mNickname)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        view.findViewById<View>(R.id.mSubmit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.mSubmit -> if (DebouncingUtils.isValid(v)) onSubmit()
        }
    }

    private fun onSubmit() {
        val nickname = mNickname?.text?.toString()?.trim().orEmpty()
        if (nickname.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_donate_nickname_empty_hint))
            return
        }
        HttpHelper.newInstance().url("/userNickname")
            .addParam("nickname", nickname)
            .postString {
                successRaw {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_donate_nickname_success_hint))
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
        fun newInstance(title: String?): AccountSettingFragment {
            val args = Bundle()
            args.putString("mTitle", title)
            val fragment = AccountSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
