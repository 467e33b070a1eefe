/*
 * Extensions that load a local image path into an ImageView through the xutils image loader.
 * setImageLocalUrl resolves the view from a possibly null holder, treats a null path as empty and
 * returns the same holder for chaining. localUrl skips empty strings and reports success or
 * failure to an optional ImgLoaderCallback.
 */
package com.auth.app16.sdk.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.cores.utils.ImgLoaderCallback
import org.xutils.common.Callback
import org.xutils.image.ImageOptions

/**
 * ## Description : 根据 viewId 找到 ImageView 并加载 path 指向的图片
 */
fun TinsBaseViewHolder?.setImageLocalUrl(
    viewId: Int,
    path: String?
): TinsBaseViewHolder? {
    // A null receiver or an unfound view leaves imageView null, so nothing loads and the receiver
    // is still returned.
    val imageView = this?.getView<ImageView>(viewId)
    if (imageView != null) {
        imageView.localUrl(path ?: "")
    }
    return this
}


/**
 * ## Description : 加载图片，url 为空时不处理
 */
fun ImageView.localUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    val imageOptions: ImageOptions = ImageOptions.Builder().build()
    org.xutils.x.image().bind(this, url, imageOptions, object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            // Only the message is carried into a new Exception, falling back to an empty string,
            // so the original exception type and stack are not passed on.
            callback?.onError(Exception(ex?.message ?: ""))
        }

        // Cancellation and completion are not forwarded, so a cancelled load reaches neither
        // callback method.
        override fun onCancelled(cex: Callback.CancelledException?) {
        }

        override fun onFinished() {
        }
    })
}
