/*
 * Hosts a web panel in an activity of its own. The companion builders pack the URL, the left and
 * right titles and the half-width flag into intent extras. onCreate reads these back, builds a
 * JinWebViewViewPanel inside the root container, copies the values onto it and only then calls
 * addToParent. Tapping the mFrame view, or the panel asking to remove everything, finishes the
 * activity; back presses are held back while a stacked panel is still open.
 */
package com.auth.app16.sdk.browse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelProxy
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.view_holder.JinWebViewViewPanel

class WebViewKPanel : TinBaseActivity(), ViewPanelProxy {

    companion object {
        @JvmStatic
        fun entry(mContext: Context, leftTitle: String = "", rightTitle: String = "", url: String = "") {
            val intent = Intent(mContext, WebViewKPanel::class.java)
            intent.putExtra("leftTitle", leftTitle)
            intent.putExtra("rightTitle", rightTitle)
            intent.putExtra("url", url)
            intent.putExtra("isHalfWidth", false)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        }

        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle: String = "", rightTitle: String = "", isHalfWidth: Boolean = false,
            url: String = "", requestCode: Int,
        ) {
            // Builds the intent through createIntent so it carries the same extras as the other
            // entry points; the result comes back to mActivity under requestCode.
            val intent = createIntent(
                mContext = mActivity, leftTitle, rightTitle, isHalfWidth, url
            )
            intent.putExtra("isHalfWidth", isHalfWidth)
            // A new task would cancel the result at once, so the result request drops that flag.
            intent.flags = intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK.inv()
            mActivity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth: Boolean = false,
            url: String = ""
        ): Intent {
            val intent = Intent(mContext, WebViewKPanel::class.java)
            intent.putExtra("leftTitle", leftTitle)
            intent.putExtra("rightTitle", rightTitle)
            intent.putExtra("url", url)
            intent.putExtra("isHalfWidth", isHalfWidth)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

    }

    private var mRootContainer: ViewPanelRootView? = null
    private var mWebViewPanel: JinWebViewViewPanel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_16_web_view_frame)
        mRootContainer = findViewById(R.id.mRootContainerFrame)
        // The panel is created only when the container view is found; otherwise mWebViewPanel stays
        // null and every safe call below does nothing.
        mRootContainer?.let { rootContainer ->
            mWebViewPanel = JinWebViewViewPanel(this, rootContainer)
        }
        // Missing extras fall back to an empty string for text values and false for isHalfWidth,
        // so the panel never receives null.
        mWebViewPanel?.url = this.intent.getStringExtra("url") ?: ""
        mWebViewPanel?.rightTitle = this.intent.getStringExtra("rightTitle") ?: ""
        mWebViewPanel?.leftTitle = this.intent.getStringExtra("leftTitle") ?: ""
        mWebViewPanel?.isHalfWidth = this.intent.getBooleanExtra("isHalfWidth", false)
        mWebViewPanel?.addToParent(this)
        // Any tap on the mFrame view closes the whole activity, not just the top panel.
        findViewById<View>(R.id.mFrame).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressedSupport() {
        // A stacked panel is still open; let it handle back instead of closing the activity
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }


    /**
     * ViewPanelProxy callback: when the panel tree asks to remove everything, the activity
     * finishes instead of only detaching views.
     */
    override fun removeAllFromParent() {
        finish()
    }
}
