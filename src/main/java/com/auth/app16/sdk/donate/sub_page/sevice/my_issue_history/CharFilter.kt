/*
 * Input filters of the work-order form.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history

import android.text.InputFilter

object CharFilter {
    /**
     * Drops the emoji and other characters outside the Basic Multilingual Plane (surrogate pairs)
     * and the control characters except line breaks and tabs; everything else is typed as is.
     */
    @JvmStatic
    fun noEmojiCharFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val out = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (Character.isSurrogate(c)) continue
            if (Character.isISOControl(c) && c != '\n' && c != '\t') continue
            out.append(c)
        }
        if (out.length == end - start) null else out
    }
}
