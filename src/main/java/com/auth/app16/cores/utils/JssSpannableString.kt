/*
 * A spannable text styled in a chain: first(target) selects the first occurrence of target (the
 * whole text until then), and bold / textColor / onClick style the selection. A target that does
 * not occur selects nothing, and the styles that follow leave the text as it is.
 */
package com.auth.app16.cores.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class JssSpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {

    private var start = 0
    private var end = text.length

    fun first(target: String): JssSpannableString = apply {
        val index = toString().indexOf(target)
        start = if (index < 0 || target.isEmpty()) 0 else index
        end = if (index < 0 || target.isEmpty()) 0 else index + target.length
    }

    fun bold(): JssSpannableString = span(StyleSpan(Typeface.BOLD))

    fun textColor(@ColorRes color: Int): JssSpannableString =
        span(ForegroundColorSpan(ContextCompat.getColor(context, color)))

    fun onClick(textView: TextView, @ColorRes color: Int, onClick: () -> Unit): JssSpannableString {
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, color)
                ds.isUnderlineText = false
            }
        })
    }

    private fun span(what: Any): JssSpannableString = apply {
        if (start < end) setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
