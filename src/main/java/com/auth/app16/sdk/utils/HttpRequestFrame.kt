/*
 * Overlays a loading view on its children while a request runs. onFinishInflate finds a child with
 * the loading id or inflates the loading layout and adds it. showLoading and showContent flip
 * isHttpsRequest and start or stop a 15-second CountDownTimer, and checkHttpsRequest applies the
 * flag to the views. Nothing changes on screen unless setShowLoading(true) was called, and a
 * request outlasting the timer hides the overlay by itself.
 */
package com.auth.app16.sdk.utils

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.goneAlphaAnimation
import com.auth.app16.cores.utils.visibleAlphaAnimation
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16

class HttpRequestFrame @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 是否进行https 请求
     */
    private var isHttpsRequest = false

    /**
     * 剩余的时长
     */
    private var mHttpsLeftTime: Long = 15000

    /**
     * 是否显示loading 布局
     */
    private var showLoading: Boolean = false

    private var countDownTimer: CountDownTimer? = null

    fun setShowLoading(showLoading: Boolean) {
        this.showLoading = showLoading
    }

    private var mLoading: View? = null
    private var mPanel: View? = null


    override fun onFinishInflate() {
        super.onFinishInflate()
        mLoading = findViewById(R.id.HttpRequestFrameLoading)
        // The panel is looked up inside the loading view, so it stays null when that view has no
        // mPanel child.
        mPanel = mLoading?.findViewById(R.id.mPanel)
        if (mLoading != null) {
            mLoading?.visibility = View.GONE
            mPanel?.visibility = View.GONE

            // The click listener makes the panel clickable, so taps on it show the waiting toast
            // instead of reaching the views beneath.
            mPanel?.setOnClickListener {
                ToastView.toastInfo(context, AppHolder16.getContext().getString(R.string.app_16_on_request_waiting))
            }
        } else {
            mLoading = View.inflate(context, R.layout.app_16_request_frame_loading, null).apply {
                id = R.id.HttpRequestFrameLoading

                mPanel = this.findViewById(R.id.mPanel)

                addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

                visibility = View.GONE
                mPanel?.apply {
                    visibility = View.GONE

                    setOnClickListener {
                       ToastView.toastInfo(this@HttpRequestFrame.context, AppHolder16.getContext().getString(R.string.app_16_on_request_waiting))
                    }
                }
            }
        }
    }


    /**
     * 显示正在请求的loading 界面
     */
    fun showLoading() {
        // A second call while the timer runs keeps the first deadline, because startTimer returns
        // early.
        isHttpsRequest = true
        startTimer()
        checkHttpsRequest()
    }

    /**
     * 隐藏loading 界面
     */
    fun showContent() {
        isHttpsRequest = false
        endTimer()
        checkHttpsRequest()
    }

    fun isHttpsRequest(): Boolean {
        return isHttpsRequest
    }

    private fun checkHttpsRequest() {
        // With showLoading false the flag and timer still change, but the views keep their
        // visibility.
        if (showLoading) {
            if (isHttpsRequest) {
                mLoading.visibleAlphaAnimation()
                mPanel?.visibility = View.VISIBLE
            } else {
                mLoading.goneAlphaAnimation()
                mPanel?.visibility = View.GONE
            }
        }
    }


    private fun startTimer() {
        // Returning here means repeated showLoading calls do not extend the 15-second window.
        if (countDownTimer != null) {
            return
        }
        mHttpsLeftTime = 15000
        countDownTimer = object : CountDownTimer(mHttpsLeftTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mHttpsLeftTime = millisUntilFinished
            }

            override fun onFinish() {
                //请求时长过长,隐藏loading 界面
                countDownTimer = null
                isHttpsRequest = false
                checkHttpsRequest()
            }

        }
        countDownTimer?.start()
    }


    /**
     * 关闭计时器
     */
    fun endTimer() {
        // Cancelling stops onFinish from firing later and hiding the loading view on its own.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timer so onFinish cannot touch the views after the frame leaves the window.
        endTimer()
    }

    companion object {
        private const val TAG = "HttpRequestFrame"
    }
}
