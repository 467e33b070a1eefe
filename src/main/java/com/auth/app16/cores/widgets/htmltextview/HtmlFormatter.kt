/*
 * Turns HTML into styled text, its <img> tags drawn by the builder's image getter.
 */
package com.auth.app16.cores.widgets.htmltextview

import android.text.Html
import android.text.Spanned

object HtmlFormatter {
    @JvmStatic
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned =
        Html.fromHtml(builder.html ?: "", Html.FROM_HTML_MODE_LEGACY, builder.imageGetter, null)
}
