/*
 * Load-more footer of the work-order history: a spinner with a "loading" line, shown while the
 * list is pulled up and while the next page loads.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.auth.app16.libls.refresh.IBottomView
import com.auth.app16.sdk.R

@SuppressLint("ViewConstructor")
class PlayLoadingView(context: Context) : LinearLayout(context), IBottomView {

    init {
        gravity = Gravity.CENTER
        val size = (24 * resources.displayMetrics.density).toInt()
        addView(ProgressBar(context), LayoutParams(size, size))
        addView(TextView(context).apply {
            setPadding(size / 3, 0, 0, 0)
            setTextColor(ContextCompat.getColor(context, R.color.app_16_service_text_sub))
            setText(R.string.app_16_service_loading_more)
        })
    }

    override fun getView(): View = this

    override fun onPullingUp(fraction: Float) {}

    override fun startAnim() {}

    override fun onFinish() {}
}
