/*
 * Floating notice view that shows HTML-formatted text and lets the owner react to its close
 * button.
 */
package com.auth.app16.sdk.floats

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.auth.app16.sdk.R

class TinNoticeFloating @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TinFloatView(context, attrs, defStyleAttr) {

    private var hintTv: TextView? = null

    init {
        FrameLayout.inflate(context, R.layout.app_16_notice_v2, this)
        hintTv = findViewById(R.id.m_notice_tv)
    }

    fun setContent(mContent: String) {
        if (hintTv != null) {
            // The content is parsed as HTML, so tags in mContent render as formatting.
            hintTv!!.text =Html.fromHtml(mContent)
        }
    }

    fun onCloseView(callbacks: (()->Unit)?) {
        // Each call replaces the previous click listener; passing null for callbacks leaves a
        // listener that does nothing.
        findViewById<View>(R.id.m_notice_btn).setOnClickListener {
            callbacks?.invoke()
        }
    }
}
