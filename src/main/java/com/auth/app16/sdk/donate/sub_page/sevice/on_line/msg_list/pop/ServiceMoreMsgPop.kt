/*
 * Shows the answer of one guided question of the chat. Set questionId before showing: onCreate
 * posts it to /serviceQuestionInfo, as the help question page does, and fills the title and the
 * HTML answer from {"info":{"title","content"}}. The StateLayout shows loading, the answer, or the
 * error with a retry; the close text dismisses.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.widgets.htmltextview.HtmlFormatter
import com.auth.app16.cores.widgets.htmltextview.HtmlFormatterBuilder
import com.auth.app16.cores.widgets.htmltextview.HtmlHttpImageGetter
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.auth.app16.sdk.R
import org.json.JSONObject

/**
 * onCreate binds the views, wires the close text, points the StateLayout retry at getInfo and then
 * calls getInfo once, so a retry repeats exactly the first request. questionId is read on each
 * getInfo call, so it has to be set before the popup is shown; an empty id is still posted.
 * getInfo first switches the state view to loading, and each reply callback ends by showing either
 * the content or the error.
 */
@SuppressLint("ViewConstructor")
class ServiceMoreMsgPop(context: Context) : CenterPopupView(context) {

    var questionId: String = ""
    private var mLoading: StateLayout? = null
    private var mTitle: TextView? = null
    private var mDes: TextView? = null

    override fun getImplLayoutId(): Int = R.layout.app_16_service_more_msg_pop

    override fun onCreate() {
        super.onCreate()
        mLoading = findViewById(R.id.mLoading)
        mTitle = findViewById(R.id.mTitleTv)
        mDes = findViewById(R.id.mDesTv)
        findViewById<View>(R.id.mClose).setOnClickListener { dismiss() }
        // Retry reuses getInfo, which puts the layout back into loading before posting again.
        mLoading?.setMRetryAction { getInfo() }
        getInfo()
    }

    private fun getInfo() {
        mLoading?.showLoading()
        HttpHelper.newInstance().url("/serviceQuestionInfo").addParam("question_id", questionId)
            .postString {
                successRaw {
                    try {
                        // JSONObject throws on text that is not JSON and getJSONObject throws when
                        // "info" is missing or not an object; the catch then shows the error state
                        // without setting new error text.
                        val info = JSONObject(it).getJSONObject("info")
                        // optString yields an empty string for a missing title or content, so
                        // those cases show blank text rather than the error state.
                        mTitle?.text = info.optString("title")
                        // The image getter is bound to mDes so images inside the HTML answer load
                        // into that same TextView.
                        mDes?.text = HtmlFormatter.formatHtml(
                            HtmlFormatterBuilder().setHtml(info.optString("content"))
                                .setImageGetter(HtmlHttpImageGetter(mDes, true))
                        )
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.showError()
                    }
                }
                failure {
                    // The server's message is set before showError so the state view shows it in
                    // place of any earlier text.
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                cancel {
                    mLoading?.setErrorTextEx(context.getString(R.string.app_16_str_not_network))
                    mLoading?.showError()
                }
            }
    }
}
