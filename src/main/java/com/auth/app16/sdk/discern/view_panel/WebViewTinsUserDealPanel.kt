/*
 * Shows a terms web page in a centered box over a backdrop. The box is sized to 60% of the screen
 * height and 50% of the screen width. Callers set the url and title through the chained setters,
 * which initView reads when it loads the page. onWebViewStyle then polls every 500 ms until the
 * web view reports that the page has finished, then hides the progress bar and injects a
 * black-background, white-text body style. The back button and a backdrop tap remove the panel and
 * destroy the web view, while the right-side text clears the user and finishes the hosting
 * activity.
 */
package com.auth.app16.sdk.discern.view_panel

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.auth.app16.cores.utils.goneAlphaAnimation
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.widget.TinWebViewTin
import com.auth.app16.sdk.discern.DiscernAnim
import com.auth.app16.sdk.ovum.AppHolder16

class WebViewTinsUserDealPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {


    companion object {
        private const val TAG = "V2WebViewViewHold"
    }


    override fun getLayoutId(): Int {
        return R.layout.app_16_web_view_2_user
    }


    private var mProgressBar: ProgressBar? = null

    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: TinWebViewTin? = null
    private var mWebViewSw: TextView? = null

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        mZone=mContentView?.findViewById(R.id.mZone)
        // The backdrop color is applied only after a 500 ms delay, so the zone has no tint until
        // then.
        mZone?.postDelayed({
            mZone?.setBackgroundColor(
                ContextCompat.getColor(
                    AppHolder16.getContext(),
                    R.color.app_16_blackAlpha55
                )
            )
        },500)
        mContentView?.findViewById<View>(R.id.mUserContent)?.apply {
            layoutParams = layoutParams?.apply {
                // For a 2400 by 1080 screen this gives a height of 1440 and a width of 540,
                // truncated by toInt.
                height = (ScreenUtils.getScreenHeight() * 0.6F).toInt()
                width = (ScreenUtils.getScreenWidth() * 0.5F).toInt()
            }
        }
        //背景色透明化
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.setAlpha(0);
        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)
        mContentView?.let {
            listOf(
                R.id.img_web_view_back,
                R.id.tv_web_view_sw,
                R.id.mZone
            ).forEach { resId ->
                it.findViewById<View>(resId)?.setOnClickListener(this)
            }
        }
        // An exception from the first styling pass is printed and swallowed so initView can
        // finish. Retries scheduled through postDelayed run outside this try.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private var mZone:View?=null;

    // Polls until the page has finished loading, then styles it
    private fun onWebViewStyle() {
        // A null web view skips polling and goes straight to styling, where the safe calls leave
        // the page untouched.
        if (mWebView != null && mWebView?.onPageFinished == false) {
            mWebView?.postDelayed({
                onWebViewStyle()
            }, 500)
            return
        }
        mProgressBar?.goneAlphaAnimation()
        injectJs()
    }

    /**
     * Sets inline style on document.body only. Elements that carry their own colors keep them.
     */
    private fun injectJs() {
        mWebView?.evaluateJavascript(
            "document.body.style.backgroundColor=\"black\";" + "document.body.style.color=\"white\";",
            null
        )
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // rightTitle is private and never reassigned in this class, so this branch always hides
        // the view.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> removeFromParent()
            R.id.tv_web_view_sw -> {
                // Casts the context to Activity. A context that is not an Activity throws
                // ClassCastException here.
                val activity = mContext as Activity
                AppHolder16.userEvent().userClear(activity)
                activity.finish()
            }
            // A tap on the backdrop closes the panel the same way the back button does.
            R.id.mZone -> removeFromParent()
        }
    }

    private var leftTitle = ""
    private var rightTitle = ""
    private var url = ""
    fun setWebUrl(url: String): WebViewTinsUserDealPanel {
        this.url = url
        return this
    }

    fun setTitleTxt(leftTitle: String): WebViewTinsUserDealPanel {
        this.leftTitle = leftTitle
        return this
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        DiscernAnim.enterInAnim(mPreView, mContentView)
    }

    override fun exitAnim() {
    }

    override fun onRemove() {
        DiscernAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    /**
     * The panel starts as GONE. If mContentView is null at this point, the safe call does nothing.
     */
    init {
        mContentView?.visibility = View.GONE
    }

    /**
     * The web view is destroyed after the superclass removes the panel. removeAllFromParent below
     * does the same, so the page stops on either path.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }
}
