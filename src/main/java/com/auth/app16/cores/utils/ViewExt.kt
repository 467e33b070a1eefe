/*
 * View helpers of the core: alpha fades in and out (as extensions on a nullable view, and as plain
 * functions taking the view), a slide in from the left, inflating a layout into a ViewGroup,
 * loading a network image into an ImageView, and hiding the system bars of an activity.
 */
@file:JvmName("ViewExt")

package com.auth.app16.cores.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import org.xutils.common.Callback
import org.xutils.image.ImageOptions

private const val ANIM_DURATION = 250L

/** Fades the view out, then sets it GONE. */
fun View?.goneAlphaAnimation() {
    val view = this ?: return
    view.animate().cancel()
    if (view.visibility != View.VISIBLE) return
    view.animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction {
        view.visibility = View.GONE
        view.alpha = 1f
    }.start()
}

/** Makes the view VISIBLE and fades it in. */
fun View?.visibleAlphaAnimation() {
    val view = this ?: return
    view.animate().cancel()
    if (view.visibility != View.VISIBLE) view.alpha = 0f
    view.visibility = View.VISIBLE
    view.animate().alpha(1f).setDuration(ANIM_DURATION).start()
}

@JvmName("goneAlphaAnimationOf")
fun goneAlphaAnimation(view: View?) = view.goneAlphaAnimation()

@JvmName("visibleAlphaAnimationOf")
fun visibleAlphaAnimation(view: View?) = view.visibleAlphaAnimation()

/** Makes the view VISIBLE and slides it in from its left by its own width. */
fun View?.visibleFromLeftAnimation() {
    val view = this ?: return
    view.visibility = View.VISIBLE
    view.post {
        view.translationX = -view.width.toFloat()
        view.animate().translationX(0f).setDuration(ANIM_DURATION).start()
    }
}

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

@JvmName("inflateInto")
fun inflate(parent: ViewGroup, layoutId: Int, attachToRoot: Boolean): View =
    parent.inflate(layoutId, attachToRoot)

/** Loads the image at url (nothing for an empty url) and reports the result to callback. */
fun ImageView.netUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    org.xutils.x.image().bind(this, url, ImageOptions.Builder().build(), object : Callback.CommonCallback<Drawable?> {
        override fun onSuccess(result: Drawable?) {
            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {}

        override fun onFinished() {}
    })
}

/** Hides the status and navigation bars of the activity behind this context (sticky immersive). */
@Suppress("DEPRECATION")
fun Context.hideSysUI() {
    var ctx: Context? = this
    while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
    val activity = ctx as? Activity ?: return
    activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}
