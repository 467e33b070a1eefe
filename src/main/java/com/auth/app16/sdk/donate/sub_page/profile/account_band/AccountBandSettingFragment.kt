package com.auth.app16.sdk.donate.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.otherlogin.AuthData
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.auth.app16.cores.widgets.xview.XGridLayout
import com.auth.app16.cores.widgets.xview.adapter.CommAdapter
import com.auth.app16.cores.widgets.xview.adapter.XQuickViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.profile.account_band.bean.AccountBandSettingData
import com.auth.app16.sdk.donate.sub_page.profile.account_band.bean.AccountBandSettingList
import com.auth.app16.sdk.donate.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.third_auth.FaceBookSdkManager
import com.auth.app16.sdk.utils.third_auth.GoogleSdkManager
import com.auth.app16.sdk.utils.third_auth.LineSdkManager
import com.auth.app16.sdk.utils.third_auth.SevenPlayTwitterManager
import java.util.Locale

class AccountBandSettingFragment : TinBaseFragment(), View.OnClickListener {

    /**
     * Loading, content and error states of the page; requestBandSetting switches it to loading
     * before every request and to content or error when the request finishes.
     */
    private var mLoading: StateLayout? = null

    private var funList: XGridLayout? = null
    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null

    private var questionList: XGridLayout? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null
    /**
     * Copy of the rows last given to funListAdapter. fillData refills it before the adapter, so
     * convert can use its size to tell which row is last.
     */
    val list: MutableList<AccountBandSettingList> = ArrayList()
    /**
     * Non-null only while the mobile-binding dialog is open; onMobile sets it and the dialog's
     * bind callback clears it.
     */
    private var mAccountBand: AccountBandWithMobileDialog? = null

    override fun getLayoutId(): Int =
        R.layout.app_16_account_band_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)

        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        funListAdapter = object : CommAdapter<AccountBandSettingList>(
            _mActivity,
            R.layout.app_16_account_band_setting_fun_list
        ) {
            override fun convert(
                holder: XQuickViewHolder?,
                item: AccountBandSettingList?,
                position: Int
            ) {
                // Each row shows its name and an image chosen by isLogin(). The row is clickable,
                // and a debounce check drops repeated taps before onFunEvent runs.
                holder?.setText(R.id.mTxt, item?.name)
                    ?.setImgNet(
                        R.id.mImg,
                        if (("1" == item?.isLogin())) item.logIn else item?.noLogin ?: ""
                    )
                    ?.setVisible(R.id.mLine, position < this@AccountBandSettingFragment.list.size - 1)
                    ?.setOnClickListener {
                        if (DebouncingUtils.isValid(it))
                            onFunEvent(item)
                    }
            }
        }
        funList?.setAdapter(funListAdapter)

        questionListAdapter = object : CommAdapter<AccountBandSettingQuestion>(
            _mActivity,
            R.layout.app_16_account_band_setting_question_list
        ) {
            override fun convert(
                holder: XQuickViewHolder?,
                item: AccountBandSettingQuestion?,
                position: Int
            ) {
                holder?.setText(R.id.mTitle, item?.title)
                    ?.setText(R.id.mDesTv, item?.description)
            }
        }
        questionList?.setAdapter(questionListAdapter)
    }

    companion object {
        private const val TAG = "AccountBandSettingFragm"

        /**
         * Returns a fragment with an empty argument Bundle; no parameters are passed.
         */
        fun newInstance(): AccountBandSettingFragment {
            val args = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Sends a tapped row to its sign-in flow by id. Ids "1", "2", "3" and "5" collect AuthData and
     * pass it to accountThird. Id "4" opens the mobile dialog and only reloads the list. A null
     * item, or any other id, does nothing after logging.
     */
    fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        if (item == null) return
        when (item.id) {
            "1" -> {
                onFaceBook { accountThird(item, it) }
            }
            "2" -> {
                onLine { accountThird(item, it) }
            }
            "3" -> {
                onGoogle { accountThird(item, it) }
            }
            "4" -> {
                onMobile { requestBandSetting() }
            }
            "5" -> {
                onTwitter { accountThird(item, it) }
            }
        }
    }

    /**
     * Only the success callback is implemented, so result runs only when sign-in succeeds.
     */
    private fun onTwitter(result: (AuthData) -> Unit) {
        SevenPlayTwitterManager.getInstance()
            .logIn(_mActivity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) {
                    result(mAuthData)
                }
            })
    }

    private fun onMobile(result: () -> Unit) {
        // The null check keeps a second dialog from opening while one is already shown. The
        // callback clears the field whatever the outcome, so the next tap can open a new dialog.
        if (mAccountBand == null) {
            mAccountBand = AccountBandWithMobileDialog.newInstance()
            mAccountBand?.isBindOver = {
                // The callback argument is read as a Boolean. Only true reloads the list; false
                // just closes out the dialog state.
                if (it) {
                    result.invoke()
                }
                mAccountBand = null
            }
            mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
        }

    }

    @Suppress("SpellCheckingInspection")
    private fun accountThird(item: AccountBandSettingList, authData: AuthData) {
        HttpHelper
            .newInstance()
            .url("/accountThird")
            .addParam("type", if ("1" == item.isLogin()) "bind" else "unbind")
            .addParam("login_type", item.name.lowercase(Locale.ROOT))
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("nickname", authData.mNickName)
            .postString { resultCall ->
                resultCall.successRaw {
                    // On success the whole list is fetched again, so each row's image and
                    // isLogin() state reflect the server.
                    requestBandSetting()
                }
                resultCall.failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                // A cancelled request is shown as the no-network message instead of a server
                // message.
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_str_not_network))
                }
            }
    }

    private fun onGoogle(result: (AuthData) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onLine(result: (AuthData) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onFaceBook(result: (AuthData) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result(it)
        }
    }

    /**
     * The first load happens here, in lazyInit, rather than in onInitView.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    @Suppress("SpellCheckingInspection")
    private fun requestBandSetting() {
        mLoading?.showLoading()
        HttpHelper.newInstance().url("/accountList")
            .post(
                deserializable = ClazzParse<AccountBandSettingData>(AccountBandSettingData::class.java)
            ) { resultCall ->
                resultCall.success { response ->
                    mLoading?.showContent()
                    fillData(response)
                }
                resultCall.failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                resultCall.cancel {
                    mLoading?.setErrorTextEx(
                        AppHolder16.getContext().getString(R.string.app_16_str_not_network)
                    )
                    mLoading?.showError()
                }
            }
    }

    /**
     * Fills both grids. list must be refilled before funListAdapter.replaceAll, because convert
     * reads list.size for divider visibility.
     */
    private fun fillData(response: AccountBandSettingData?) {
        list.clear()
        list.addAll(
            if ((response == null) || (response.list == null)) emptyList() else response.list!!
        )
        funListAdapter?.replaceAll(response?.list)
        // The grid's max item count follows the returned row count, so 4 rows give setMaxItem(4).
        // When there is no list the value falls back to 10.
        funList?.setMaxItem(
            if ((response == null) || (response.list == null))
                10
            else
                response.list?.size!!
        )
        questionListAdapter?.replaceAll(response?.questionList)
        // Same sizing rule for the question grid: its returned size, or 10 when questionList is
        // missing.
        questionList?.setMaxItem(
            if ((response == null) || (response.questionList == null))
                10
            else
                response.questionList?.size!!
        )
    }

    /**
     * Only the back button is registered with this listener; pop() leaves the page.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
        }
    }
}
