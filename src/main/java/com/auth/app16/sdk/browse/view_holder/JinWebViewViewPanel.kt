/*
 * Shows a web page inside a stacked panel: a header with the app icon, a left title and an
 * optional right-side text, above a TinWebViewTin. initView reads url and both titles once to fill
 * the header and start loading, so changes made later do not reach the screen. layoutParams reads
 * isHalfWidth each time it is called. The back icon removes only this panel, while the right-side
 * text clears the user and finishes the hosting activity. Both removal paths destroy the web view
 * after the base class has detached the panel.
 */
package com.auth.app16.sdk.browse.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.auth.app16.cores.utils.visibleFromLeftAnimation
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.widget.TinWebViewTin
import com.auth.app16.sdk.ovum.AppHolder16

open class JinWebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var mWebView: TinWebViewTin? = null

    init {
        // The panel starts hidden, so nothing appears before enterInAnim runs
        // visibleFromLeftAnimation.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_web_view_1
    }

    override fun initView() {
        mContentView?.let { contentView ->
            mIcon = contentView.findViewById(R.id.img_web_view_icon)
            mTitle = contentView.findViewById(R.id.tv_web_view_title)
            mWebView = contentView.findViewById(R.id.web_view_frame)
            mWebViewSw = contentView.findViewById(R.id.tv_web_view_sw)
            setUi()
            mWebView?.withLoad(url)
        }
        // The back icon and the right-side text share one listener, and onClick tells them apart
        // by view id.
        intArrayOf(R.id.img_web_view_back, R.id.tv_web_view_sw).forEachIndexed { index, it ->
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    var url: String = ""
    var leftTitle: String = ""
    var rightTitle: String = ""
    var isHalfWidth: Boolean = false
    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // An empty right title hides the text view entirely, which also makes its clear-and-finish
        // action unreachable.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == R.id.img_web_view_back) {
            removeFromParent()
        } else if (viewId == R.id.tv_web_view_sw) {
            // The cast requires the panel to have been built with an Activity context, as
            // WebViewKPanel does by passing itself.
            val activity = mContext as Activity
            AppHolder16.userEvent().userClear(activity)
            activity.finish()
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.height =  ViewGroup.LayoutParams.MATCH_PARENT
        // On a screen 1080 px wide, half-width gives 540 px; otherwise the width fills the parent.
        // Height always fills the parent.
        layoutParams.width = if (isHalfWidth) (ScreenUtils.getScreenWidth() * 0.5f).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        // The base removal runs first, then the web view is destroyed, so the page is torn down
        // whenever the panel leaves.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

}
