/*
 * What HtmlFormatter turns into text: the HTML and the getter of its images.
 */
package com.auth.app16.cores.widgets.htmltextview

import android.text.Html

class HtmlFormatterBuilder {
    var html: String? = null
        private set
    var imageGetter: Html.ImageGetter? = null
        private set

    fun setHtml(html: String?): HtmlFormatterBuilder = apply { this.html = html }

    fun setImageGetter(imageGetter: Html.ImageGetter?): HtmlFormatterBuilder = apply { this.imageGetter = imageGetter }
}
