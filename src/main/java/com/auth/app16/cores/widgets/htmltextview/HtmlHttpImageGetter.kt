/*
 * Draws the <img> of HTML text with images loaded from their URLs: each image first takes no room,
 * and once loaded it is drawn (as wide as the TextView when matchParentWidth, else at its own size
 * but no wider) and the TextView lays its text out again.
 */
package com.auth.app16.cores.widgets.htmltextview

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import org.xutils.common.Callback
import org.xutils.image.ImageOptions
import org.xutils.x

class HtmlHttpImageGetter(private val textView: TextView?, private val matchParentWidth: Boolean) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val holder = UrlDrawable()
        if (source.isNullOrEmpty() || textView == null) return holder
        x.image().loadDrawable(source, ImageOptions.Builder().build(), object : Callback.CommonCallback<Drawable> {
            override fun onSuccess(result: Drawable?) {
                result ?: return
                val available = textView.width - textView.paddingLeft - textView.paddingRight
                var w = result.intrinsicWidth
                var h = result.intrinsicHeight
                if (available > 0 && w > 0 && (matchParentWidth || w > available)) {
                    h = h * available / w
                    w = available
                }
                result.setBounds(0, 0, w, h)
                holder.drawable = result
                holder.setBounds(0, 0, w, h)
                textView.text = textView.text
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {}

            override fun onCancelled(cex: Callback.CancelledException?) {}

            override fun onFinished() {}
        })
        return holder
    }

    private class UrlDrawable : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
