/*
 * The SDK's web view, placed in layouts by its class name. withLoad turns on JavaScript and DOM
 * storage, keeps links inside the view and loads the page; onPageFinished reads true once a page
 * has finished loading, which panels poll before styling the page. onDestroy stops loading and
 * frees the view when its panel leaves.
 */
package com.auth.app16.sdk.browse.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

class TinWebViewTin @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    var onPageFinished = false
        private set

    @SuppressLint("SetJavaScriptEnabled")
    fun withLoad(url: String) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                this@TinWebViewTin.onPageFinished = true
            }
        }
        loadUrl(url)
    }

    fun onDestroy() {
        stopLoading()
        destroy()
    }
}
