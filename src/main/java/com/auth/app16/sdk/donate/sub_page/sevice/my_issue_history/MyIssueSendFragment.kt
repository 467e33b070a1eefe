/*
 * Collects an issue description and up to three pictures, posts them to /serviceWorkOrderAdd, then
 * opens the online issue page for the returned work id. onInitView builds the picture panel inside
 * mIssuePicAre and wires the back and send buttons. Sending shows the upload overlay, uploads any
 * pictures through the panel first, and passes the resulting URLs to onUpLoadMsg. If the response
 * carries no readable work id, onNotify fires and the page closes. onDestroy releases the callback
 * and empties the panel.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.os.bundleOf

import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelProxy
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.OnLineFragment
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.gson.JsonParser

/**
 * 我的问题
 */
class MyIssueSendFragment : TinBaseFragment(), View.OnClickListener, ViewPanelProxy {

    /**
     * Runs only when a send succeeds but no work id can be read from the response, just before the
     * page pops; it is nulled in onDestroy.
     */
    var onNotify: (() -> Unit)? = null
    private var mInputEd: EditText? = null
    private var mIssuePicAre: ViewPanelRootView? = null
    /**
     * Upload overlay, shown when sending starts and hidden again on success, failure or cancel.
     */
    private var mUpLoad: View? = null
    private var mTitle = ""
    override fun getLayoutId(): Int = R.layout.app_16_my_issue_send_fragment
    private var mViewHolder: MyIssueSendViewPanel? = null
    companion object {
        private const val TAG: String = "MyIssueSendFragment"
        private const val maxPicItem = 3

        /**
         * The title is stored under the "mTitle" argument key.
         */
        fun newInstance(mTitle: String): MyIssueSendFragment {
            val fragment = MyIssueSendFragment()
            fragment.arguments = bundleOf("mTitle" to mTitle)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mUpLoad = view.findViewById(R.id.mUpLoad)
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mInputEd = view.findViewById(R.id.mInputEd)
        // Every typed character passes through CharFilter.noEmojiCharFilter before it reaches the
        // field.
        mInputEd?.filters = arrayOf(CharFilter.noEmojiCharFilter())
        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)
        mIssuePicAre?.apply {
            // The panel is added into the mIssuePicAre container, and attachFragment gives it the
            // lifecycleScope its image upload runs in.
            mViewHolder = MyIssueSendViewPanel(_mActivity, this)
            addViewHolder(this@MyIssueSendFragment, mViewHolder!!)
        }
        mViewHolder?.attachFragment = this@MyIssueSendFragment
        val ids = intArrayOf(R.id.mNavBack, R.id.history_hand_over)
        ids.forEach {
            view.findViewById<View>(it)?.setOnClickListener(this@MyIssueSendFragment)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.history_hand_over -> {
                mUpLoad?.visibility = View.VISIBLE
                // With no picture chosen the upload step is skipped and the message goes out with
                // an empty media list; otherwise the message waits for the uploaded URLs.
                if ((mViewHolder?.getImgSize() ?: 0) > 0) {
                    mViewHolder?.uploadImg { onUpLoadMsg(it) }
                } else {
                    onUpLoadMsg(emptyList())
                }

            }
        }
    }

    /**
     * ls holds remote image URLs, joined with joinToString's default ", " separator, so ["a","b"]
     * becomes "a, b" and an empty list becomes "".
     */
    private fun onUpLoadMsg(ls: List<String>) {
        val content = mInputEd?.text?.toString() ?: ""
        HttpHelper.newInstance().url("/serviceWorkOrderAdd").addParam("content", content)
                .addParam("media", ls.joinToString()).postString {
                    successRaw {
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tingle_send_success))
                        mUpLoad?.visibility = View.GONE
                        try {
                            // Reads info.work_id as a number from the raw body, so
                            // {"info":{"work_id":12}} gives "12"; a missing field or a non-object
                            // value throws into the catch.
                            val workId =
                                    JsonParser().parse(it).asJsonObject.get("info").asJsonObject.get("work_id").asNumber.toString()
                            // Opens the online issue page for that work id in place of this page.
                            startWithPop(
                                    OnLineFragment.newInstance(
                                            AppHolder16.getContext().getString(R.string.app_16_m_on_line_issue),
                                            workId
                                    )
                            )
                        } catch (e: Exception) {
                            // The message was still accepted here, so the owner is told through
                            // onNotify and the form closes.
                            e.printStackTrace()
                            onNotify?.invoke()
                            pop()
                        }
                    }
                    failure {
                        mUpLoad?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity, it.msg)
                    }
                    cancel {
                        mUpLoad?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_str_not_network))
                    }
                }
    }


    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        // Empties the picture list before the fragment reference is dropped.
        mViewHolder?.clear()
        mViewHolder?.attachFragment = null

    }


}
