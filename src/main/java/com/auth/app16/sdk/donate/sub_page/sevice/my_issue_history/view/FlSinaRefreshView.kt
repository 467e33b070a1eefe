/*
 * Pull-to-refresh header of the work-order history: a line of text that asks to pull, then to
 * let go once the pull is far enough, and says it is refreshing until the list is back.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.auth.app16.libls.refresh.IHeaderView
import com.auth.app16.sdk.R

@SuppressLint("ViewConstructor")
class FlSinaRefreshView(context: Context) : AppCompatTextView(context), IHeaderView {

    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.app_16_service_text_sub))
        setText(R.string.app_16_service_pull_refresh)
    }

    override fun getView(): View = this

    override fun onPullingDown(fraction: Float) {
        setText(if (fraction >= 1f) R.string.app_16_service_release_refresh else R.string.app_16_service_pull_refresh)
    }

    override fun startAnim() {
        setText(R.string.app_16_service_refreshing)
    }

    override fun onFinish() {
        setText(R.string.app_16_service_pull_refresh)
    }
}
