/*
 * Shows one help question and lets the user rate it as helpful or not helpful. newInstance stores
 * the question id in the arguments, and onCreate reads it back. onViewCreated binds the views and
 * shows loading, then onLazyInitView wires the clicks and retry before the first getInfo call.
 * getInfo posts to /serviceQuestionInfo, and parseData fills in the title, the HTML content and
 * the rating state. A rating posts to /serviceQuestionInfoOperate and, on success, reloads through
 * getInfo, so the stored vote drives the UI. mLoading switches between the loading, content and
 * error states.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.htmltextview.HtmlFormatter
import com.auth.app16.cores.widgets.htmltextview.HtmlFormatterBuilder
import com.auth.app16.cores.widgets.htmltextview.HtmlHttpImageGetter
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import org.json.JSONObject

class IssueDetailFragmentTinBaseFragment : TinBaseFragment(), View.OnClickListener {
    private var questionId = ""
    private var mZone: View? = null
    private var mNoHelpful: FrameLayout? = null
    private var mHelpful: FrameLayout? = null
    private var mLoading: StateLayout? = null
    private var mDes: TextView? = null
    private var mTitle: TextView? = null

    companion object {
        fun newInstance(questionId: String): IssueDetailFragmentTinBaseFragment {
            val mBundle = Bundle()
            mBundle.putString("questionId", questionId)
            val mIssueDetailFragmentTinBaseFragment = IssueDetailFragmentTinBaseFragment()
            mIssueDetailFragmentTinBaseFragment.arguments = mBundle
            return mIssueDetailFragmentTinBaseFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the argument is missing, the id becomes an empty string, and it is still sent with
        // the requests.
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun getLayoutId(): Int = R.layout.app_16_issue_detail_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.on_zone)
        mNoHelpful = view.findViewById(R.id.main_no_helpful)
        mHelpful = view.findViewById(R.id.on_helpful)
        mLoading = view.findViewById(R.id.mLoading)
        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The rating targets are found through the ids of views bound in onViewCreated, so this
        // must run after it.
        arrayOf(
            R.id.mNavBack, mHelpful?.id ?: 0, mNoHelpful?.id ?: 0
        ).forEach { view?.findViewById<View>(it)?.setOnClickListener(this) }
        // Retry repeats the same request for the same questionId.
        mLoading?.setMRetryAction { getInfo() }
        getInfo()
    }

    private fun getInfo() {
        mLoading?.showLoading()
        HttpHelper.newInstance().url("/serviceQuestionInfo").addParam("question_id", questionId)
            .postString { mResultCall ->
                mResultCall.successRaw {
                    // parseData throws on malformed JSON or a missing info object, and the catch
                    // shows the error state with fixed text instead of crashing.
                    try {
                        parseData(it)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }

                }
                mResultCall.failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                // A cancelled call is reported with the no-network string.
                mResultCall.cancel {
                    mLoading?.setErrorTextEx(
                        AppHolder16.getContext().getString(R.string.app_16_str_not_network)
                    );mLoading?.showError()
                }
            }
    }

    private fun parseData(mInfo: String) {
        // The response is expected to look like {"info":{"title","content","types"}}, and
        // optString yields an empty string for any missing key.
        val info = JSONObject(mInfo).getJSONObject("info")
        mTitle?.text = info.optString("title")
        val content = info.optString("content")
        // The content is rendered as HTML, with its images fetched by HtmlHttpImageGetter into
        // mDes.
        mDes?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder().setHtml(content)
                .setImageGetter(HtmlHttpImageGetter(mDes, true))
        )
        val types = info.optString("types")
        // A value of "1" means a helpful vote is recorded: not-helpful is hidden, both targets are
        // disabled, helpful is marked selected and mZone is hidden. A value of "2" mirrors this,
        // and any other value leaves voting open.
        when (types) {
            "1" -> {
                mNoHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }

            "2" -> {
                mHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mNoHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            // The codes sent here, "1" and "2", are the same types values that parseData later
            // reads back.
            R.id.on_helpful -> submit("1")
            R.id.main_no_helpful -> submit("2")
        }
    }

    private fun submit(types: String) {
        HttpHelper.newInstance().url("/serviceQuestionInfoOperate")
            .addParam("question_id", questionId)
            .addParam("types", types)
            .postString { mResultCall ->
                mResultCall.successRaw { getInfo() }
                // Failure and cancellation only show a toast and leave the page and buttons as
                // they are.
                mResultCall.failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                mResultCall.cancel {
                    ToastView.toastInfo(
                        _mActivity, AppHolder16.getContext().getString(R.string.app_16_str_not_network)
                    )
                }
            }
    }
}
