/*
 * Shows the user's profile page: a header view above a list of menu entries, both filled from a
 * "/userMainCenter" response that is fetched each time the page becomes visible. A tapped entry is
 * routed by its id string to a settings fragment, to a cache clear followed by a reload, to the
 * account-deletion flow, or, for any other id, to a web page. The deletion flow shows a
 * confirmation popup and posts "/userDelete" only if the user agreed. After that it clears the
 * user, finishes the host activity and reports the login exit. mList is shared with the list
 * adapter, so every update mutates it in place and then notifies the adapter.
 */
package com.auth.app16.sdk.donate.sub_page.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.buffered.ACache
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.listview_adapter.CommonListviewAdapter
import com.auth.app16.cores.utils.listview_adapter.ListviewViewHolder
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.auth.app16.libls.xpopup.XPopup
import com.auth.app16.libls.xpopup.core.BasePopupView
import com.auth.app16.libls.xpopup.interfaces.SimpleCallback
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.WebViewKPanel
import com.auth.app16.sdk.donate.sub_page.DonatePageIdeal
import com.auth.app16.sdk.donate.sub_page.profile.account_band.AccountBandSettingFragment
import com.auth.app16.sdk.donate.sub_page.profile.account_setting.AccountSettingFragment
import com.auth.app16.sdk.donate.sub_page.profile.password_setting.PasswordSettingFragment
import com.auth.app16.sdk.ovum.AppHolder16

internal class ProfileFragment : TinBaseFragment(), DonatePageIdeal,
    AdapterView.OnItemClickListener {

    companion object {
        fun newInstance() = ProfileFragment().apply {
            val bundle = Bundle()
            this.arguments = bundle
        }

        private const val TAG = "ProfileFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_profile_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mProfileHeaderView: ProfileHeaderView? = null
    /**
     * The adapter holds this same list instance, so replacing it instead of clearing and refilling
     * it would leave the adapter showing the old items.
     */
    private val mList = mutableListOf<UserProfileFun>()
    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>? = null
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        mProfileHeaderView = ProfileHeaderView(_mActivity)
        mLoading?.setNoBackground(true)

        mListViewAdapter =
            object : CommonListviewAdapter<UserProfileFun>(
                requireActivity(),
                R.layout.app_16_profile_fragment_item_list,
                mList
            ) {
                override fun convert(
                    helper: ListviewViewHolder?,
                    item: UserProfileFun?,
                    position: Int
                ) {
                    // Row decoration depends on the position within mList. With three items, rows
                    // 0 and 1 show the divider mLine, only row 2 shows mZone, and the backgrounds
                    // go first, mid, end. With a single item, position 0 takes the first branch of
                    // the when, so it gets the first background, no divider, and mZone.
                    helper?.setImageByUrl(R.id.mAvatar, item?.images)
                        ?.setText(R.id.mTitle, item?.name)
                        ?.setText(R.id.mTitleEx, item?.description)
                        ?.setVisible(
                            R.id.mLine,
                            (position >= 0 && position < mList.size - 1)
                        )
                        ?.setVisible(R.id.mZone, position >= (mList.size - 1))
                        ?.setBgResource(
                            R.id.mPanelView, when (position) {
                                0 -> {
                                    R.drawable.app_16_profile_fragment_item_bg_first
                                }

                                mList.size - 1 -> {
                                    R.drawable.app_16_profile_fragment_item_bg_end
                                }

                                else -> {
                                    R.drawable.app_16_profile_fragment_item_bg_mid
                                }
                            }
                        )
                }
            }
        // Positions passed to onItemClick also count the header added below, which is why
        // onItemClick subtracts headerViewsCount.
        mListView?.adapter = mListViewAdapter
        mListView?.addHeaderView(mProfileHeaderView)
        mListView?.onItemClickListener = this

    }

    override fun onRootView(): View {
        return requireView()
    }

    private var onViewOpened = false
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Refetches on every return to visibility, so the header and the list, including the cache
        // size text, stay current.
        getUserProfile()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    private fun getUserProfile() {
        // The full-page loading state appears only before the first profile arrives; later
        // refreshes keep the current content on screen while the request runs.
        if (mProfileBean == null) {
            mLoading?.showLoading()
        }

        HttpHelper.newInstance().url("/userMainCenter").post(
            deserializable = ClazzParse<UserProfileBean>(UserProfileBean::class.java)
        ) {
            success {
                mLoading?.showContent()
                upData(it)
            }
            // Errors replace the page only when nothing has loaded yet; once mProfileBean is set,
            // a failed or cancelled refresh leaves the previous data visible.
            failure {
                if (mProfileBean == null) {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
            }
            cancel {
                if (mProfileBean == null) {
                    mLoading?.setErrorTextEx(AppHolder16.getContext().getString(R.string.app_16_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }


    private var mProfileBean: UserProfileBean? = null

    /**
     * Stores the bean, pushes it to the header, then rebuilds mList from its list; a null bean or
     * a null list leaves the list empty.
     */
    private fun upData(mBean: UserProfileBean?) {
        mProfileBean = mBean

        mProfileHeaderView?.upData(mProfileBean)

        mList.clear()
        mBean?.list?.forEach {
            // The entry with id "5" gets its description overwritten with the current cache size,
            // formatted as a readable byte size, before the list is copied into mList.
            if (it.id == "5") {
                it.description =
                    Formatter.formatFileSize(
                        AppHolder16.getContext(),
                        ACache.get().cacheSize()
                    )
            }
        }

        mList.addAll(mBean?.list ?: emptyList())

        mListViewAdapter?.notifyDataSetChanged()
    }


    override fun onItemClick(
        parent: AdapterView<*>?, view: View?, position: Int,
        id: Long
    ) {
        // Converts the ListView position to an mList index: with one header, position 3 maps to
        // index 2, and position 0, the header itself, maps to -1.
        val index = position - (mListView?.headerViewsCount ?: 0)
        // Clicks on the header view have no matching item
        if (index < 0) {
            return
        }
        // Set only for ids not handled below; those entries are opened as web pages after the
        // when.
        var openAsWebPage = false
        val mItem = mList[index]
        when (mItem.id) {
            "1" -> {
                // DebouncingUtils guards against repeated taps starting the same fragment twice;
                // when the clicked view is null, the root view is passed instead.
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountSettingFragment.newInstance(mItem.name))
                }
            }

            "2" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(PasswordSettingFragment.newInstance())
                }
            }

            "3" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountBandSettingFragment.newInstance())
                }
            }

            "5" -> {
                // Clearing the cache and then reloading the profile makes upData recompute the
                // size text of entry "5".
                ACache.get()
                    .clear()
                getUserProfile()
            }

            "6" -> {
                accountDelete()
            }

            else -> {
                openAsWebPage = true
            }
        }

        if (openAsWebPage) {
            webEvent(mItem)
        }

    }


    /**
     * A new popup is created on each request, so isAgree starts false every time. The dismiss
     * callback reads it after AccountDeletePop.onClick has set it, and any dismissal that skips
     * both buttons leaves it false, so nothing is posted.
     */
    private fun accountDelete() {
        val pop = AccountDeletePop(_mActivity)
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    if (pop.isAgree) {
                        onPostAccountDelete()
                    }
                }
            })
            .asCustom(pop)
            .show()
    }

    private fun onPostAccountDelete() {
        // On a successful raw response the session is ended locally; server errors show their
        // message, and a cancelled request shows the no-network hint.
        HttpHelper.newInstance().url("/userDelete").postString {
            successRaw {
                lastLogIn()
            }

            failure {
                ToastView.toastInfo(
                    _mActivity, it.msg
                )
            }

            cancel {
                ToastView.toastInfo(
                    _mActivity, _mActivity.getString(R.string.app_16_str_not_network)
                )
            }
        }
    }


    private fun lastLogIn() {
        // Clears the user data using the host activity (without telling the login-exit listener,
        // which is told once below), finishes that activity, then calls the login-exit listener
        // only if one is registered.
        AppHolder16.userEvent().userClear(context as Activity, false)
        ActivityUtils.finishActivity(context as Activity)
        AppHolder16.userEvent().getUserLoginExit()?.onLoginExit()
    }


    override fun onDestroy() {
        super.onDestroy()
        setInitView(false)
        setLoaded(false)
    }

    private fun webEvent(mItem: UserProfileFun) {
        val url = mItem.url
        // A missing or empty url stops here; otherwise the link is the item's url with the fields
        // of mItem.toMap() added as parameters.
        if (url.isNullOrEmpty()) {
            return
        }
        val url_type = mItem.type
        // "webview" opens the link inside WebViewKPanel, titled with the app name; "web" hands it
        // to an external app; any other type does nothing.
        if (url_type == "webview") {
            val url = HttpHelper
                .newInstance()
                .url(mItem.url ?: "")
                .addParam(mItem.toMap())
                .webUrl()
            LogUtils.dTag(TAG, "web $url")
            WebViewKPanel.entry(requireContext(), AppUtils.getAppName(), url = url)
        } else if (url_type == "web") {
            val url = HttpHelper
                .newInstance()
                .url(mItem.url ?: "")
                .addParam(mItem.toMap())
                .webUrl()
            LogUtils.dTag(TAG, "web $url")
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // resolveActivity returns null when no installed app can handle the link, and
            // startActivity would then throw, so a retry hint toast is shown instead.
            if (webIntent.resolveActivity(requireContext().packageManager) != null) {
                requireContext().startActivity(webIntent)
            } else {
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.app_16_str_url_error_and_retry_hint)
                )

            }
        }
    }

    override fun pageId(): Int {
        // This fixed page id 4, together with the icon and title below, is what this page reports
        // through DonatePageIdeal.
        return 4
    }

    override fun icon(): Int {
        return R.drawable.app_16_gift_floating_profile
    }

    override fun title(): Int {
        return R.string.app_16_gift_floating_profile
    }
}
